package com.selritia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;

import com.android.internal.telephony.ISms;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.selritia.NLFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The AIR runtime's part, under Robolectric: loads NLFactory, creates the named context, gives it
 * an activity, calls the named function with the given arguments and prints the return value and
 * every status event, and each activity that a call starts. CONTEXT may also name an FREFunction
 * class that NLFactory does not bridge; its simple name is then the one function. Usage: AirHost CONTEXT FUNCTION [ARG...] [+ FUNCTION [ARG...]]...
 * ("+" starts a further call on the same context; "s:TEXT" passes TEXT as a string as it is, so
 * "s:" is the empty string and "s:21" a string). External storage is the folder target/external;
 * -Dair.packages=PACKAGE[:VERSIONCODE],... installs those apps (WeChat, Weibo) on the device;
 * -Dair.sound=FILE is what the microphone hears. -Dair.wait=SECONDS keeps the main looper
 * running that long (default 3) after each call so that late events arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

    public static void main(String[] args) {
        System.setProperty("air.args", String.join("\u0000", args));
        Result result = JUnitCore.runClasses(AirHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The runtime's values for Integer, Boolean and String arguments. */
    public static FREObject[] objects(Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
                    : args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
        }
        return objects;
    }

    /** The device's part: the app packageName is installed with that version code. */
    public static void install(Context context, String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The device's SMS service, which SmsManager asks for its subscription. */
    public static void addSmsService() {
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, (p, m, a) -> m.getReturnType() == int.class ? 1
                        : m.getReturnType() == boolean.class ? false : m.getName().equals("asBinder") ? new Binder() : null));
    }

    static FREObject toObject(String arg) {
        if (arg.startsWith("s:")) {
            return FREObject.newObject(arg.substring(2));
        }
        if (arg.equals("true") || arg.equals("false")) {
            return FREObject.newObject(Boolean.parseBoolean(arg));
        }
        try {
            return FREObject.newObject(Integer.parseInt(arg));
        } catch (NumberFormatException e) {
            return FREObject.newObject(arg);
        }
    }

    @Test
    public void run() throws Exception {
        List<String> args = Arrays.asList(System.getProperty("air.args", "").split("\u0000", -1));
        FREContext context = new NLFactory().createContext(args.get(0));
        if (context == null && args.get(0).contains(".")) {
            // A function that NLFactory does not bridge (OralevalFuns): its host calls it directly.
            FREFunction direct = (FREFunction) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
            Map<String, FREFunction> only = Collections.singletonMap(direct.getClass().getSimpleName(), direct);
            context = new FREContext() {
                @Override
                public Map<String, FREFunction> getFunctions() {
                    return only;
                }

                @Override
                public void dispose() {
                }
            };
        }
        if (context == null) {
            System.out.println("no context named " + args.get(0));
            return;
        }
        Path external = Files.createDirectories(Paths.get("target", "external").toAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(external);
        addSmsService();
        // The device's microphone: -Dair.sound=FILE feeds 16 kHz mono 16-bit PCM (a WAV's header
        // skipped), then silence; without it the microphone hears silence.
        String sound = System.getProperty("air.sound", "");
        byte[] pcm = sound.isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(sound));
        int[] fed = {pcm.length > 44 && pcm[0] == 'R' && pcm[1] == 'I' ? 44 : 0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = fed[0] < pcm.length ? pcm[fed[0]++] : 0;
                }
                return size;
            }
        });
        // The device's media player knows each source as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String installed : System.getProperty("air.packages", "").split(",")) {
            if (!installed.isEmpty()) {
                String[] nameAndVersion = installed.split(":");
                install(activity, nameAndVersion[0], nameAndVersion.length > 1 ? Long.parseLong(nameAndVersion[1]) : 1);
            }
        }
        context.setActivity(activity);
        context.setStatusEventListener((from, code, level) -> System.out.println("event " + code + ": " + level));
        Map<String, FREFunction> functions = context.getFunctions();
        int start = 1;
        while (start < args.size()) {
            int end = args.subList(start, args.size()).indexOf("+");
            end = end < 0 ? args.size() : start + end;
            FREFunction function = functions.get(args.get(start));
            if (function == null) {
                System.out.println("no function named " + args.get(start));
                return;
            }
            List<FREObject> callArgs = new ArrayList<>();
            for (String arg : args.subList(start + 1, end)) {
                callArgs.add(toObject(arg));
            }
            FREObject result = function.call(context, callArgs.toArray(new FREObject[0]));
            System.out.println("result: " + result);
            long until = System.currentTimeMillis() + 1000L * Integer.getInteger("air.wait", 3);
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("started " + started.toUri(0));
                }
                Thread.sleep(100);
            }
            start = end + 1;
        }
    }
}
