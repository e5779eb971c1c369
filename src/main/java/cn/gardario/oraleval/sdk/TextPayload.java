/*
 * Holds a numeric code with a text, or only a length, and can return the text's bytes XORed with
 * 64.
 */
package cn.gardario.oraleval.sdk;

final class TextPayload
{
        public int code;
        public String text;
        private int fallbackLength;

        public TextPayload(int code, String text)
        {
                this.code = code;
                this.text = text;
        }

        public TextPayload(int len)
        {
                this.fallbackLength = len;
        }

        public final int getLength()
        {
                // A length-only instance reports its stored length; clone copies code and text
                // only, so such a clone reports 0.
                return this.text != null ? this.text.length() : this.fallbackLength;
        }

        @Override
        public final Object clone()
        {
                return new TextPayload(this.code, this.text);
        }

        public final byte[] xorBytes()
        {
                // Uses the platform default charset; byte 0x41 becomes 0x01.
                byte[] arr = this.text.getBytes();
                for (int i = 0; i < arr.length; ++i)
                {
                        arr[i] ^= 64;
                }
                return arr;
        }
}
