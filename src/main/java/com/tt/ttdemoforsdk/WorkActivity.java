/*
 * Runs one pronunciation-scoring session: it reads the server type, core type and reference text
 * from the launching intent, and prepares an SSound engine handle, which is static and so shared
 * by every instance. onCreate must call init, setParams, showView and bindEvents in that order,
 * because setParams and showView read the fields init fills. The record button starts the engine,
 * a progress thread and the AIRecorder, which streams audio into the engine. A manual stop, the
 * progress thread's time limit or an error result ends the session. The engine callback then turns
 * the JSON result into a summary, timed against stopTime.
 */
package com.tt.ttdemoforsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tt.AiUtil;
import com.tt.SSound;
import com.xs.AIRecorder;

import java.util.Arrays;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends Activity {

    protected static final String TAG = "WorkActivity";
    private final String cloudprovision = "aiengineT.provision";
    private final String nativeprovision = "aiengine3T.provision";

    /**
     * Life cycle of one recording: RECORDING is set only after ssound_start succeeds. STOP is set
     * by a manual stop, the end of the progress thread, an error result or onDestroy. The progress
     * thread loops until it sees STOP.
     */
    private enum engine_status {
        IDLE,
        RECORDING,
        STOP,
    }

    /**
     * Volatile because the progress thread polls it while the UI thread and result handling write
     * it.
     */
    volatile engine_status status = engine_status.IDLE;
    /**
     * Static, so a later instance with the same serverType reuses the handle without a second
     * ssound_init. 0 means the last init failed.
     */
    private static long engine = 0;

    private AIRecorder recorder = null;
    /**
     * Server type the static engine was built for. It is left unchanged when init fails, so the
     * next launch tries again.
     */
    private static String currentEngine = null;

    // 服务器环境
    private String serverType = null;
    // 打分类型
    private String coreType = null;
    // 待评测文本
    private String refText = null;
    // 评测分值
    private int rank = 100;

    TextView refView = null;
    TextView resultView = null;
    EditText editTextView = null;
    Button recordButton = null;
    Button replayButton = null;
    Button comButton = null;
    ProgressBar proBar=null;
    /**
     * Expected recording length in seconds, set on each start from the length of the reference
     * text.
     */
    private float recordDuration=0;
    /**
     * Start time in seconds as a fraction, compared with the clock by the progress thread.
     */
    private double recordStartTime=0;
    JSONObject params = null;
    Timer timer = new Timer();
    long stopTime = 0;
    long resultTime = 0;

    /**
     * These starting values are replaced in setParams before any request is built.
     */
    private double precision = 2.0;
    private double rateScale = 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // 初始化测评引擎
        init();
        // 生成评测参数
        setParams();
        // 显示页面元素
        showView();
        // 元素绑定事件
        bindEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only an evaluation in progress. Setting STOP also ends the progress thread's
        // loop, which then runs its own stop sequence.
        if (engine != 0 && status == engine_status.RECORDING) {
            SSound.ssound_cancel(engine);
            status = engine_status.STOP;
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        // Ends the background thread that the Timer started when it was created.
        timer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.work, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        Intent intent = getIntent();
        serverType = intent.getStringExtra("serverType");
        coreType = intent.getStringExtra("coreType");
        refText = intent.getStringExtra("refText");
        resultView = (TextView) findViewById(R.id.work_textView1);
        resultView.setMovementMethod(ScrollingMovementMethod.getInstance());
        recordButton = (Button) findViewById(R.id.work_button1);
        replayButton = (Button) findViewById(R.id.work_button2);
        proBar = (ProgressBar) findViewById(R.id.work_volume_progress_bar);

        // Example: a first launch with "cloud" initialises the engine. Another "cloud" launch
        // skips this block, and a "native" launch builds a new handle.
        if (currentEngine == null || !currentEngine.equals(serverType)) {

            long startTime = System.currentTimeMillis();

            // Any value other than "native" selects the cloud server.
            if(serverType.equals("native")){
                SSound.setServerType("native");
            } else {
                SSound.setServerType("cloud");
            }
            engine = SSound.ssound_init(this);

            long endTime = System.currentTimeMillis();

            long diff = endTime - startTime;
            if (engine != 0) {
                Log.d(TAG, "初始化用时：" + diff);
                // setResult posts to the UI thread, and resultView is already bound above, so the
                // timing can be shown this early.
                setResult("初始化用时:" + diff);
                currentEngine = serverType;
            } else {
                setResult("create engine failed");
            }
        }
        // The recorder is one shared AIRecorder instance, not one created per activity.
        recorder = AIRecorder.getInstance();
    }

    /**
     * Builds the JSON passed to ssound_start on every recording: fixed 16 kHz mono 16-bit raw wav
     * audio, an app user id, the provide type, and a request with rank, coreType, refText,
     * precision and rateScale.
     */
    private void setParams() {
        params = new JSONObject();

        try {
            // audio
            JSONObject audio = new JSONObject("{\"audioType\": \"wav\",\"sampleBytes\": 2,\"sampleRate\": 16000,\"channel\": 1,\"compress\": \"raw\"}");

            // app
            JSONObject app = new JSONObject("{\"userId\":\"demo.user@mail.example\"}");

            params.put("app", app);

            if(serverType.equals("native")){
                params.put("coreProvideType", "native");
            } else {
                params.put("coreProvideType", "cloud");
            }

            // request
            JSONObject request = new JSONObject();
            request.put("rank", rank);
            if(serverType.equals("cloud")) {
                if (coreType.equals("en.sent.score")) {
                    coreType = "en.sent.score";
                } else if (coreType.equals("en.word.score")) {
                    coreType = "en.word.score";
                } else if (coreType.equals("en.pred.score")){
                    coreType = "en.pred.score";
                }
            }
            request.put("coreType", coreType);
            // Core types containing "exam" take the reference text wrapped in an object under
            // "lm". All others take the plain string.
            if(coreType.contains("exam")){
                request.put("refText", new JSONObject().put("lm", refText));
                request.put("precision", precision);
            } else {
                request.put("refText", refText);
            }
            if(coreType.contains("pred")){
                request.put("precision", precision);
            }
            // JSONObject.put replaces an existing key, so any precision put above is overwritten.
            // The sent request always carries precision 0.5 and rateScale 0.8, and the fields keep
            // those values afterwards.
            precision = 0.5;
            rateScale = 0.8;
            request.put("precision", precision);
            request.put("rateScale", rateScale);
            params.put("audio", audio);
            params.put("request", request);

            Log.d(TAG, "params:" + params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showView() {
        setTitle("[" + serverType + "]  " + coreType);
        refView = (TextView) findViewById(R.id.work_textView2);
        refView.setText(refText);
    }

    private void bindEvents() {

        // The button's content description holds the toggle state: "record" means idle and "stop"
        // means a recording is running.
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setResult("");

                if (recordButton.getContentDescription().equals("record")) {
                    // The engine fills this buffer with the id of the recording. The trimmed id
                    // names the wav file.
                    byte[] id = new byte[64];
                    recordButton.setContentDescription("stop");

                    int rv = SSound.ssound_start(engine, params.toString(), id, callback, WorkActivity.this);
                    // A non-zero return leaves status unchanged, and no thread or recorder is
                    // started.
                    if (rv != 0) {
                        recordButton.setContentDescription("record");
                        setResult("engine_start failed");
                    } else {
                        recordStartTime=System.currentTimeMillis()/1000.0;
                        // Example: an English text of 10 words gives 10 * 0.6 + 5 = 11 seconds.
                        // Core types without "en." count Chinese characters instead.
                        if(coreType.contains("en.")){
                            recordDuration= AiUtil.getWordCount(refText)*0.6f+5;
                        }else {
                            recordDuration=AiUtil.getHanziCount(refText)*0.6f+5;
                        }
                        status = engine_status.RECORDING;
                        // Started before the recorder. It measures time from recordStartTime and
                        // stops everything once recordDuration has passed.
                        new Thread(timerRunnable).start();
                        String wavPath = AiUtil.getFilesDir(getApplicationContext()).getPath() + "/ssound/" + new String(id).trim() + ".wav";

                        recorder.start(wavPath, new AIRecorder.Callback() {
                            @Override
                            public void run(byte[] bytes, int size) {
                                // Only chunks with data are fed to the engine. A size of zero or
                                // less only marks a VAD timing event, which is logged.
                                if (size > 0) {
                                    SSound.ssound_feed(engine, bytes, size);
                                } else {
                                    Log.d("vad:", "vad time callback");
                                }
                            }
                        });

                    }
                } else {
                    recordButton.setContentDescription("record");
                    recorder.stop();
                    // This marks the moment recording stops, before the stop whose result can come
                    // at once. The JSON callback subtracts it to report evaluation time.
                    stopTime = System.currentTimeMillis();
                    Log.d(TAG, "ssound_start_date1:" + stopTime);
                    SSound.ssound_stop(engine);
                    status = engine_status.STOP;
                }
            }
        });
        // Plays back the shared recorder's last recording, if the recorder is still held.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    recorder.playback();
                }
            }
        });

    }

    /**
     * Handles only JSON messages and ignores other types. It always returns 0. evalTime is the gap
     * between the last recorded stop and the arrival of this result, and both stamps are reset for
     * the next run.
     */
    private SSound.ssound_callback callback = new SSound.ssound_callback() {

        @Override
        public int run(byte[] id, int type, byte[] data, int size) {
            if (type == SSound.SSOUND_MESSAGE_TYPE_JSON) {
                resultTime = System.currentTimeMillis();
                Log.d(TAG, "ssound_start_date2:" + resultTime);
                long evalTime = resultTime - stopTime;
                stopTime = 0;
                resultTime = 0;
                String result = new String(data, 0, size).trim();
                try {
                    JSONObject json = new JSONObject(result);
                    String textDetails = "测评用时:" + evalTime + "\n";
                    Log.i(TAG, "测评用时:" + evalTime);

                    Log.i(TAG, "callback json " + json.toString());

                    // An error report needs both "error" and "errId" to be present. Any other
                    // shape is read as a score result.
                    if (json.has("error") && json.has("errId")) {
                        // 服务器返回测评错误
                        textDetails += "测评错误:\n" + "errId:" + json.getString("errId") + "\n" + "error:" + json.getString("error");
                    } else {
                        JSONObject results = (JSONObject) json.get("result");
                        String overall = results.getString("overall");

                        textDetails += "测评分制:" + rank + "\n";
                        textDetails += "测评总分:" + overall + "\n";
                        // Paragraph scoring reads each detail's "text". Every other core type
                        // reads "char" and also shows the tipId and optional tips from "info".
                        if (coreType.equals("en.pred.score")) {
                            textDetails += "段落测评的细节分数只有4分制" + "\n";
                            JSONArray details = (JSONArray) results.get("details");
                            for (int i = 0; i < details.length(); i++) {
                                String detailText = ((JSONObject) details.get(i)).getString("text");
                                String detailScore = ((JSONObject) details.get(i)).getString("score");
                                textDetails += detailText + "[" + detailScore + "]";
                            }
                        } else {
                            JSONObject info = (JSONObject) results.get("info");

                            String infoTipId = info.getString("tipId");
                            Log.i(TAG, "info tipId:" + infoTipId);
                            textDetails += "提示信息 tipId:" + infoTipId;
                            if (info.has("tips")) {
                                String infoTips = info.getString("tips");
                                Log.i(TAG, "info tips:" + infoTips);
                                textDetails += ",tips:" + infoTips;
                            }

                            textDetails += "\n";

                            JSONArray details = (JSONArray) results.get("details");
                            // Scores may be fractional (precision 0.5).
                            double detailAllScore = 0;
                            int detailLen = details.length();
                            double allScore = Double.valueOf(overall);
                            // With no details, the sum divided by zero is NaN, which casts to 0.
                            // The recomputed allScore appears only in the log, and the shown total
                            // stays overall.
                            if (detailLen != 1) {
                                for (int i = 0; i < detailLen; i++) {
                                    String detailText = ((JSONObject) details.get(i)).getString("char");
                                    String detailScore = ((JSONObject) details.get(i)).getString("score");
                                    detailAllScore += Double.valueOf(detailScore);
                                    textDetails += detailText + "[" + detailScore + "]";
                                }
                                // The cast truncates. With detail scores 80, 90 and 95 the sum is
                                // 265 and the average is 88, which is then compared with overall.
                                if (allScore != (int) (detailAllScore / detailLen)) {
                                    allScore = (int) (detailAllScore / detailLen);
                                    Log.i(TAG, "句子测评总分数不等于细节总分数的平均数，所以取后者作为总分数:" + allScore);
                                }
                            } else {
                                String detailText = ((JSONObject) details.get(0)).getString("char");
                                String detailScore = ((JSONObject) details.get(0)).getString("score");
                                detailAllScore = Double.valueOf(detailScore);
                                // For a single detail, a mismatch with overall is shown as well as
                                // logged, but no value is replaced.
                                if (allScore != detailAllScore) {
                                    textDetails += "句子测评总分数:" + overall + ",不等于细节分数:" + detailScore + "\n";
                                    Log.i(TAG, "句子测评总分数:" + allScore + ",不等于细节分数:" + detailAllScore);
                                }
                                textDetails += detailText + "[" + detailScore + "]";
                            }
                        }
                    }
                    Log.i(TAG, "textDetails:" + textDetails);
                    textDetails += "\n\n";
                    // Shows the summary, a blank line, then the raw JSON text.
                    setResult(textDetails + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    };

    /**
     * Polls about every 20 ms. Example: 5.5 s into an 11 s duration gives progress 50. The loop
     * ends when status becomes STOP or the elapsed time passes recordDuration. Either way, it then
     * stops the recorder and the engine, stamps stopTime and resets the bar.
     */
    private Runnable timerRunnable =new Runnable() {
        @Override
        public void run() {
            float passedTime=0;
            while (status != engine_status.STOP) {
                if (passedTime <= recordDuration) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    double now =System.currentTimeMillis()/1000.0;
                     passedTime=(float)(now-recordStartTime);
                    int progress = Math.round(100.0f * passedTime / recordDuration);
                    proBar.setProgress(progress);
                }else{
                    break;
                }
            }
            // The recorder is the single AIRecorder instance, which onDestroy may have dropped
            // from the field.
            AIRecorder.getInstance().stop();
            stopTime = System.currentTimeMillis();
            SSound.ssound_stop(engine);
            status = engine_status.STOP;
            // The button may already read "record" after a manual stop or an error, and then it is
            // left as it is.
            if (recordButton.getContentDescription().equals("stop")){
                runOnUiThread(new Runnable() {
                    public void run() {
                        recordButton.setContentDescription("record");
                    }
                });
            }
            proBar.setProgress(0);
        }
    };

    /**
     * Every UI change here runs on the UI thread. Any message containing "error", such as a server
     * error JSON with its "error" key, resets the button. If a recording is active, it also stops
     * the engine and stamps stopTime so the next result can still be timed.
     */
    private void setResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(result.contains("error")){
                    recordButton.setContentDescription("record");
                    if (status == engine_status.RECORDING) {
                        stopTime = System.currentTimeMillis();
                        SSound.ssound_stop(engine);
                        status = engine_status.STOP;
                    }
                }
                resultView.setText(result);
            }
        });
    }

    /**
     * Adds the engine's device id to cfg, then copies the JSON bytes into a 1024-byte buffer,
     * padding it with zeros or cutting it short. That buffer goes to ssound_opt. A positive return
     * is used as the length of the text to return, and otherwise the whole buffer is returned as a
     * string.
     */
    private String getSerialNumber(String cfg){
        byte[] buf = new byte[64];
        JSONObject cfg_json =null;
        SSound.ssound_get_device_id(buf, this);

        try {
            cfg_json = new JSONObject(cfg);
            cfg_json.put("deviceId", new String(buf).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] cfg_b = Arrays.copyOf(cfg_json.toString().getBytes(), 1024);

        int ret = SSound.ssound_opt(0, 6, cfg_b, 1024);
        if(ret > 0)
            return new String(cfg_b, 0, ret);
        else
            return new String(cfg_b);
    }
}
