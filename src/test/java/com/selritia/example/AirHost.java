package com.selritia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AIR runtime's part, under Robolectric: loads NLFactory, creates the named context, gives it
 * an activity, calls the named function with the given arguments and prints the return value and
 * every status event. Usage: AirHost CONTEXT FUNCTION [ARG...] [+ FUNCTION [ARG...]]...
 * ("+" starts a further call on the same context). -Dair.wait=SECONDS keeps the main looper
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

    static FREObject toObject(String arg) {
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
        if (context == null) {
            System.out.println("no context named " + args.get(0));
            return;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.setActivity(activity);
        context.setStatusEventListener((from, code, level) -> System.out.println("event " + code + ": " + level));
        int start = 1;
        while (start < args.size()) {
            int end = args.subList(start, args.size()).indexOf("+");
            end = end < 0 ? args.size() : start + end;
            FREFunction function = context.getFunctions().get(args.get(start));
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
                Thread.sleep(100);
            }
            start = end + 1;
        }
    }
}
