/*
 * Bridges an Adobe AIR app to the SSound speech-scoring engine: call reads an operation code from
 * args[0] and runs init, recording with live scoring, stopping, playback or close, and outcomes go
 * back to ActionScript as status events through callbackFlash. Init creates the engine on an
 * executor thread and resolves the working directory that record later uses for the wave file, so
 * record expects onInitSuccess to have arrived first. Record builds the request JSON, starts an
 * engine session, streams recorder audio into it and starts a watchdog thread that ends the
 * session after a time limit. The engine's callback turns each JSON result into a simplified score
 * object sent as onStop, or passes it on as onError. The status field and sessionId are shared by
 * the calling thread, the engine callback, the recorder callback and the watchdog; record, the
 * watchdog's final check and the callback's error stop synchronize on this instance.
 */
package com.selritia.funs.ssound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.tt.AiUtil;
import com.tt.SSound;
import com.xs.AIRecorder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSoundFuns implements FREFunction{
    
    
    private static final String TAG = "SSoundFuns";
    
    /**
     * Operation codes matched against args[0] in call; any other value only logs "default".
     */
    private static final int INIT = 1;
    private static final int EVALUATE_RECORD = 2;
    private static final int STOP_RECORD = 3;
    private static final int PLAY = 4;
    private static final int STOP_PLAY = 5;
    private static final int CLOSE = 6;
    
    /**
     * Set when init begins and when its engine task finishes; their difference is only logged.
     */
    private static long initStartTime = 0;
    private static long initEndTime = 0;
    
    /**
     * Static and replaced by every call, so events raised later from worker threads go through the
     * context of the most recent call.
     */
    private static FREContext mContext;
    private Activity mActivity;
    
    private enum engine_status { IDLE, RECORDING, STOP }
    /**
     * Volatile because the watchdog thread, the engine callback and the recorder callback read or
     * write it away from the calling thread.
     */
    volatile engine_status status = engine_status.IDLE;
    
    /**
     * Native engine handle, 0 while none exists; static, so it outlives this function object and a
     * later init of the same server type reuses it.
     */
    private static long engine = 0;
    /**
     * Server type of the engine held in engine; set only after a nonzero handle was created.
     */
    private static String currentEngine = null;
    private MediaPlayer mediaPlayer;//出题音频播放
    private MediaPlayer player;//评测音频播放
    private AIRecorder recorder = null;
    //引擎参数
    private String serverType = "native";  // cloud or native
    /**
     * File name of the current recording, resolved against workingDir both for the recorder and
     * for the wavePath in results.
     */
    private String waveFileName;
    /**
     * Chosen by record, then read by setParams for the request and by toSimpleResult to pick its
     * parsing branch.
     */
    private String coreType = null;
    private String sentence ;
    private String resultId;
    private String sessionId;// the id ssound_start gave the running session
    /**
     * Sent unchanged as request.rank.
     */
    private int rank = 100;
    private JSONObject params = null;
    private File workingDir;
    private String currentWorkDir;
    private double rateScale;
    long ssound_start_date1 = 0;
    long ssound_start_date2 = 0;

    private double precision = 2.0;
    
    /**
     * Runs init's engine task and one watchdog loop per evaluation; each watchdog keeps its thread
     * until its session ends or times out.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private Context context;
    //SSOUND回调
    private SSound.ssound_callback callback = new SSound.ssound_callback() {
        @Override
        public int run(byte[] id, int type, byte[] data, int size) {
            if (type == SSound.SSOUND_MESSAGE_TYPE_JSON) {
                // The size bound drops bytes past the message, and trim removes padding and
                // whitespace before parsing.
                String result = new String(data, 0, size).trim();
                Log.d(TAG,"callback result:" + result);
                if (hasError(result)){
                    Log.d(TAG,"callback result has error");
                    // A late result of an earlier session leaves the running one alone.
                    synchronized (SSoundFuns.this) {
                        if(status == engine_status.RECORDING && new String(id).trim().equals(sessionId)){
                            SSound.ssound_stop(engine);
                            status = engine_status.STOP;
                        }
                    }
                    // A late error from an earlier session still reaches ActionScript as onError;
                    // only the stop is skipped.
                    callbackFlash("onError",result);
                } else{
                    Log.d(TAG,"callback result has no error");
                    try {
                        // toSimpleResult reads coreType, sentence, resultId and waveFileName as
                        // record last set them.
                        String finalResult = toSimpleResult(result);
                        if(finalResult != null){
                            callbackFlash("onStop" , finalResult);
                        } else{
                            // A result that cannot be simplified also ends the matching running
                            // session, but here without calling ssound_stop.
                            if(status == engine_status.RECORDING && new String(id).trim().equals(sessionId)){
                                status = engine_status.STOP;
                            }
                            callbackFlash("onError",result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            }
            return 0;
        } 
    };
    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        mContext = freContext;
        mActivity = mContext.getActivity();
        try {
            int type = args[0].getAsInt();
            Log.d(TAG, "call SSoundFuns type:" + type + "类型说明-->1:注册,2:边录音边测评,3:停止录音,4:播放,5:停止播放,6:关闭引擎");
            switch(type){
                case INIT:
                    String workDir = args[1].getAsString();
                    Log.d(TAG, "call INIT workDir:" + workDir);
                    init(workDir);
                    break;
                case EVALUATE_RECORD:
                    String sentence = args[1].getAsString();
                    String waveName = args[2].getAsString();
                    // The rate scale arrives as text, so "1.0" becomes 1.0 for the request's
                    // rateScale.
                    double rateScale =  Double.parseDouble(args[3].getAsString());
                    int contentType = args[4].getAsInt();
                    Log.d(TAG, "call EVALUATE_RECORD sentence:" + sentence + ",waveName:" + 
                            waveName + ",adjuest:" + rateScale + ",contentType:" + contentType);
                    record(contentType, sentence, waveName, rateScale);
                    break;
                case STOP_RECORD:
                    Log.d(TAG, "call STOP_RECORD");
                    stopRecord();
                    break;
                case PLAY:
                    String path = args[1].getAsString();
                    Log.d(TAG, "call PLAY path:" + path);
                    play(path);
                    break;
                case STOP_PLAY:
                    Log.d(TAG, "call STOP_PLAY");
                    stopPlay();
                    break;
                case CLOSE:
                    Log.d(TAG, "call CLOSE");
                    close();
                    break;
                default:
                    Log.d(TAG, "default");
                    break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "call IllegalStateException:" + e);
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
            Log.e(TAG, "call FRETypeMismatchException:" + e);
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
            Log.e(TAG, "call FREInvalidObjectException:" + e);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
            Log.e(TAG, "call FREWrongThreadException:" + e);
        }
        return null;
    }
    /**
     * Reshapes an engine result into {lines:[{score, integrity, pronunciation, fluency, sample,
     * words}], resultId, wavePath, version, tokenId}. It returns null for empty or error input,
     * for a coreType other than the two scoring types, or for empty details; otherwise it returns
     * the text of finalResult, so a result without a "result" member yields "{}".
     */
    private String toSimpleResult(String result) {
        Log.d(TAG, "toSimpleResult");
        if (result == null || result == "") return null;
        if (hasError(result))return null;
        
        JSONObject finalResult = null;
        try {
                finalResult = new JSONObject();
                JSONObject json = new JSONObject(result);
                JSONArray words = new JSONArray();
                if (json.has("result")) {
                    JSONObject inner = json.getJSONObject("result");
                    JSONArray lines = new JSONArray();
                    JSONObject line = new JSONObject();
                    // A missing overall, details or other member read below throws; the catch then
                    // returns "{}" or the members already put into finalResult.
                    double score = inner.getDouble("overall");
                    double detailAllScore = 0.0;
                    JSONArray details = inner.getJSONArray("details");
                    if(!coreType.equals("en.word.score") && !coreType.equals("en.sent.score")){
                        Log.d(TAG, "toSimpleResult 不是句子模式、单词模式");
                        return null;
                    }
                    if(details == null || details.length() == 0){return null;}
                    // 句子模式
                    if(coreType.equals("en.sent.score")){
                        Log.d(TAG, "toSimpleResult 句子模式解析");
                        // Example: details [{char:"good",score:80},{char:"day",score:95}] give
                        // words [{text:"good",score:8.0},{text:"day",score:9.5}], while the
                        // overall score is copied unscaled.
                        for (int m = 0; m < details.length(); ++m) {
                            String detailText = ( (JSONObject) details.get(m)).getString("char");
                            double detailScore = ( (JSONObject) details.get(m)).getDouble("score");
                            //总分纠正
                            detailScore = detailScore/10;
                            detailAllScore += detailScore;
                            Log.d(TAG, "toSimpleResult details:[" + m + "]:" + "detailText="+detailText + ",detailScore="+ detailScore);
                            JSONObject wordScore = new JSONObject();
                            wordScore.put("text", detailText);
                            wordScore.put("score", detailScore);
                            words.put(m, wordScore);
                        }
                        // Sentence mode copies integrity and accuracy (as pronunciation) straight
                        // from the engine result and takes fluency from fluency.overall.
                        line.put("integrity", inner.get("integrity"));
                        line.put("pronunciation", inner.get("accuracy"));
                        line.put("fluency", inner.getJSONObject("fluency").get("overall"));
                    } else if(coreType.equals("en.word.score")){   //单词模式
                        Log.d(TAG, "toSimpleResult 单词模式解析");
                        // Word mode keeps only the first detail entry.
                        String detailText = ((JSONObject) details.get(0)).getString("char");
                        double detailScore = ( (JSONObject) details.get(0)).getDouble("score");
                        //总分纠正
                        detailScore = detailScore/10;
                        Log.d(TAG, "toSimpleResult details:[0]:" + "detailText="+detailText + ",detailScore="+ detailScore);
                        JSONObject wordScore = new JSONObject();
                        wordScore.put("text", detailText);
                        wordScore.put("score", detailScore);
                        words.put(0, wordScore);
                        
                        //当评分为单词模式，下面的 3 个参数为默认值
                        line.put("integrity", 100);
                        line.put("pronunciation", 100);
                        line.put("fluency", 100);
                    }
                    line.put("score", score);
                    line.put("sample", sentence);
                    line.put("words", words);
                    lines.put(0, line);
                    finalResult.put("lines", lines);
                    finalResult.put("resultId", resultId);
                    // Rebuilt from the current workingDir and waveFileName, the same path record
                    // handed to the recorder.
                    finalResult.put("wavePath", workingDir.getAbsolutePath() + File.separator + waveFileName);
                    finalResult.put("version",json.getString("version"));
                    finalResult.put("tokenId",json.getString("tokenId"));
                    Log.d(TAG, "toSimpleResult words:" + words.toString());
                    Log.d(TAG, "toSimpleResult inlines:" + line.toString());
                    Log.d(TAG, "toSimpleResult lines:" + lines.toString());
                    Log.d(TAG, "toSimpleResult finalResult:" + finalResult.toString());
                }
            } catch (Exception e) {
            	Log.d(TAG, "toSimpleResult Exception:" + e);
            }
            return finalResult.toString();
    }
    /**
     * An engine result is an error when it has an "error" member; the reference text that a score
     * echoes may contain the word. Text that is no JSON counts as an error when it contains it.
     */
    private static boolean hasError(String result) {
        try {
            return new JSONObject(result).has("error");
        } catch (JSONException e) {
            return result.contains("error");
        }
    }
    /**
     * Reports success at once when an engine of the current server type exists and the work
     * directory is unchanged; otherwise it stores the directory and finishes on the executor,
     * dispatching onInitSuccess or onInitError from that thread. Both paths reset status to IDLE
     * and fetch the recorder singleton.
     */
    private void init(String work){
        Log.d(TAG, "init work:" + work);
        status = engine_status.IDLE;
        initStartTime = System.currentTimeMillis();
        // currentEngine is non-null only after a successful creation; a changed directory alone
        // still runs the task, which creates the new directory but keeps the engine.
        if( currentEngine != null  && currentEngine.equals(serverType)&& work.equals(currentWorkDir)){  
                if(engine != 0 && currentEngine.equals(serverType)){
                    Log.d(TAG, "onInitSuccess");
                    callbackFlash("onInitSuccess");
                }
                else {
                    Log.e(TAG,"create engine failed");
                    callbackFlash("onInitError");
                } 
            
        }else{
            currentWorkDir = work;  
            executor.execute(new Runnable(){  
                @Override  
                public void run(){  
                    try {
                        SSound.setServerType(serverType);
                        // The engine does not depend on the work directory: one of this type is kept.
                        if (engine == 0 || !serverType.equals(currentEngine)) {
                            engine = SSound.ssound_init(mActivity);
                        }
                        Log.d(TAG, "init engine:" +engine);
                        try {
                            // Example: work "myapp/voice" gives <external storage>/myapp/voice,
                            // where record writes its wave files.
                            workingDir = new File(Environment.getExternalStorageDirectory()+ File.separator +currentWorkDir);
                            Log.d(TAG, "workingDir: " + workingDir.getAbsolutePath());
                            if(!workingDir.exists()){
                                workingDir.mkdirs();
                                workingDir.createNewFile();
                            }           
                            // The app's private files directory is created as well if absent.
                            File filesdir = mActivity.getFilesDir();
                            if(!filesdir.exists()){
                                filesdir.mkdirs();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        initEndTime = System.currentTimeMillis();
                        if(engine != 0 ){
                            Log.d(TAG,"初始化用时：" + (initEndTime-initStartTime));
                            Log.d(TAG, "onInitSuccess");
                            callbackFlash("onInitSuccess");
                            // Stored only on success, so after a failed creation the next init
                            // runs the task again.
                            currentEngine = serverType;
                        }
                        else {
                            callbackFlash("onInitError");
                            Log.e(TAG,"create engine failed");
                        } 
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }  
            });  
        }
        recorder = AIRecorder.getInstance();
    }
    /**
     * Synchronized so a new session cannot begin between the watchdog's session check and its
     * stop. It picks coreType, stores the text and file name that setParams and toSimpleResult
     * read, starts an engine session and, on success, records to the wave file while feeding the
     * audio to the engine.
     */
    private synchronized void record(int contentType, String sent, String waveName,
            double adj) {
        status = engine_status.RECORDING;
        // The start time in milliseconds becomes the resultId reported with the score; two starts
        // in the same millisecond share it.
        resultId = Long.toString(System.currentTimeMillis());
        Log.d(TAG, "resultId:" + resultId);
        // contentType 2 forces word scoring and 3 sentence scoring; any other value decides by the
        // text: "good morning" contains a space and is scored as a sentence, " apple " trims to
        // "apple" and is scored as a word.
        if (contentType == 2) {
            coreType = "en.word.score";
            
        } else if (contentType == 3) {
            coreType = "en.sent.score";
        } else {
            // text containing a space is scored as a sentence
            if (sent.trim().indexOf(" ") != -1) {
                coreType = "en.sent.score";
            } else {
                coreType = "en.word.score";
            }
        }
        Log.d(TAG, "final contentType=" + contentType);
        Log.d(TAG, "final coreType=" + coreType);

        sentence = sent;
        waveFileName = waveName;
        rateScale = adj;
        Log.d(TAG, "sentence=" + sentence + ",waveFileName=" + waveFileName
                + ",adjuest=" + rateScale + ",contentType:" + contentType);
        setParams();
        
        // 开始引擎
        byte[] id = new byte[64];
        // The engine writes the new session's id into the 64-byte buffer; trim strips its zero
        // padding so it equals the id the callback trims the same way.
        int rv = SSound.ssound_start(engine, params.toString(), id, callback, mActivity);
        sessionId = new String(id).trim();
        if (rv != 0) {
            Log.d(TAG, "engine start failed");
            callbackFlash("onError", "engine start failed");
        } else {
            
            String wavPath = workingDir.getAbsolutePath() + File.separator
                    + waveFileName;
            // close drops the recorder reference, so the singleton is fetched again here.
            if (recorder == null) {
                recorder = AIRecorder.getInstance();
            }
            if (engine == 0) {
                Log.e(TAG, "先声引擎未初始化");
                callbackFlash("onInitError");
            } else{
                recorder.start(wavPath, new AIRecorder.Callback() {
                    
                    @Override
                    public void run(byte[] data, int size) {
                        // A positive size is audio to score; size 0 or less ends the session from
                        // the recorder side, as the vad log marks.
                        if (size > 0) {
                            SSound.ssound_feed(engine, data, size);
                        } else {
                            Log.d(TAG, "vad: vad time callback");
                            SSound.ssound_stop(engine);
                            status = engine_status.STOP;
                        }
                    }
                });
                Double recordStartTime = System.currentTimeMillis() / 1000.0;
                // Time limit in seconds: if AiUtil.getWordCount returns 5, the limit is 5 × 0.6 +
                // 5 = 8.0 seconds after the recorder started.
                Float recordDuration = AiUtil.getWordCount(sentence) * 0.6f + 5.0f;
                autoStop(recordStartTime, recordDuration);
            }
        }  
        
    }
    /**
     * Polls the clock until the state leaves RECORDING, a later evaluation starts or the time limit
     * passes. It stops the recorder and the engine only if nothing else stopped its evaluation first.
     */
    private void autoStop(final Double startTime, final Float duration) {
        // The engine's session id, unlike resultId, differs even for starts in the same millisecond.
        final String id = sessionId;
        executor.execute(new Runnable(){
            @Override
            public void run () {
                Float timeSpan = 0f;
                // With an 8.0-second limit the loop exits once more than 8.0 seconds have passed
                // since startTime, unless status or sessionId changes first.
                while (status == engine_status.RECORDING && id.equals(sessionId) && timeSpan <= duration) {
                    Double now = System.currentTimeMillis() / 1000.0;
                    timeSpan = (float) (now - startTime);
                }
                // A later evaluation has its own watchdog; record holds the same lock.
                synchronized (SSoundFuns.this) {
                    if (!id.equals(sessionId)) {
                        return;
                    }
                    // If the recorder's end-of-audio path or stopRecord already left RECORDING,
                    // nothing is stopped a second time; status is still set to STOP.
                    if (engine != 0 && status == engine_status.RECORDING) {
                        AIRecorder.getInstance().stop();
                        SSound.ssound_stop(engine);
                    }
                    status = engine_status.STOP;
                }
            }

        });
    }
    @SuppressLint("DefaultLocale")
    private void setParams() {
        params = new JSONObject();
        try {
            String audioType = "wav";
            String lowWavePath = waveFileName.toLowerCase();
            // The audio type follows the extension, ignoring case: "A.MP3" gives mp3, and any name
            // not ending in .mp3 gives wav.
            if (lowWavePath.endsWith(".wav")) { 
                audioType = "wav";
            } else if (lowWavePath.endsWith(".mp3")) {
                audioType = "mp3";
            }

            JSONObject audio = new JSONObject();
            audio.put("audioType", audioType);
            // Describes the audio fed to the engine: 16 kHz, 2-byte samples, one channel,
            // uncompressed.
            audio.put("sampleBytes", 2);
            audio.put("sampleRate", 16000);
            audio.put("channel", 1);
            audio.put("compress", "raw");
            
            JSONObject request = new JSONObject();
            request.put("rank", rank); 
            request.put("coreType", coreType);
            if(coreType.contains("pred")) {
                request.put("precision", precision);
            }
            request.put("refText", sentence);
            request.put("precision", 1);
            request.put("rateScale", rateScale);
            
            params.put("app", new JSONObject("{\"userId\":\"user@mail.example\"}"));
            // coreProvideType carries serverType, the same value init passed to
            // SSound.setServerType.
            params.put("coreProvideType", serverType);
            params.put("audio", audio);
            params.put("request", request);
            Log.d(TAG, "params:" + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stops the recorder and the engine session whatever the status, then marks STOP so a waiting
     * watchdog exits without stopping them again.
     */
    private void stopRecord(){
        if(recorder != null){
            recorder.stop();
        }
        if(engine != 0){
            SSound.ssound_stop(engine);
        }
        status = engine_status.STOP;
        Log.d(TAG,"stopRecord");
    }
    /**
     * With serverType "cloud" it replays the recorder's capture and raises onPlayComplete at once
     * if its AudioTrack is already stopped; otherwise audioPlay plays the given path or URL.
     */
    private void play(String path){
        Log.d(TAG, "play");
        if(serverType == "cloud"){      
            Log.d(TAG, "play serverType==cloud");
            if (recorder != null) {
                recorder.playback();
                if ( (recorder.getPlayer().getPlayState() == AudioTrack.PLAYSTATE_STOPPED)) {
                        callbackFlash("onPlayComplete");
                }
            }
        } else {
            audioPlay(path);
        }
    }
    /**
     * Stops both the recorder's playback and the MediaPlayer that audioPlay uses.
     */
    private void stopPlay(){   
        if (recorder != null) {
            recorder.stopPlay();
        }
        audioStopPlay();
    }
    /**
     * Cancels a running session instead of stopping it, drops the recorder reference and stops
     * playback; the static engine handle stays, so a later init reuses it.
     */
    public void close(){
        Log.d(TAG, "close");
        if (engine != 0 && status == engine_status.RECORDING) {
            SSound.ssound_cancel(engine);
            status = engine_status.STOP;
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        audioStopPlay();
    }
    /**
     * Adds the device id reported by SSound to the JSON text in auth and passes it to ssound_opt
     * with option 6 in a 1024-byte buffer. A positive return is taken as the reply's length in
     * out; otherwise the whole buffer becomes the string.
     */
    private String getSerialNumber(String auth) {
        byte[] buf = new byte[64];
        JSONObject authjson = null;
        SSound.ssound_get_device_id(buf, mActivity);
        try {
            authjson = new JSONObject(auth);
            authjson.put("deviceId", new String(buf).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int opt = 6;
        byte[] buffer = authjson.toString().getBytes();
        // copyOf pads the JSON bytes with zeros up to 1024, the capacity passed to ssound_opt, or
        // truncates longer text.
        byte[] out = Arrays.copyOf(buffer, 1024);
        int rv = SSound.ssound_opt(0, opt, out, 1024);
        if(rv > 0)
            return new String(out, 0, rv);
        else
            return new String(out);
    }
    /**
     * Looks up the entry with the given resultId in ssoundresult.txt in workingDir, the format
     * saveToTxt writes, and returns the first match as JSON text. A null id, a missing file,
     * unparsable content or no match give null, with exceptions only logged.
     */
    private String getResult(String resultId){
        String result = null;
        String idTemp =null;
        JSONArray resultArr = null;// 从文件中读出来的JSON转化成对象数组   
        JSONObject resultJson = null;
        if(resultId != null) {
            Log.d(TAG, "callResult resultId:" + resultId);
            try {
                File f = new File(workingDir + File.separator  + "ssoundresult.txt" );
                if(f.exists()){
                    Log.d(TAG, "callResult " + f.getAbsolutePath() + "文件存在" );
                    result = readTxtFile(f);
                    try {
                        int resultLen;
                        // readTxtFile puts "\r\n" after each line; JSONArray parsing skips that
                        // whitespace.
                        resultArr = new JSONArray(result);
                        resultLen = resultArr.length();
                        for (int i = 0; i < resultLen; i++) {
                            resultJson = resultArr.getJSONObject(i);
                            idTemp =resultJson.getString("resultId");
                            Log.d(TAG, "callResult idTemp[" + i + "]:" +idTemp);
                            if(resultId.equals(idTemp)){
                                Log.d(TAG, "callResult 找到记录resultJson:" + resultJson.toString());
                                return resultJson.toString();
                            }else{
                                if(i ==  resultLen -1){
                                    Log.d(TAG, "callResult 没有找到和resultId:" + resultId +"匹配的记录");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "callResult Exception:" + e.getMessage());
                    }
                } else {
                    Log.d(TAG, "callResult " + f.getAbsolutePath() + "文件不存在" );
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "callResult Exception:" + e.getMessage());
            }
        } 
        return null;
        
    }
    /**
     * Returns the file's lines, each followed by "\r\n", or "" when it cannot be opened; a read
     * error keeps the lines read so far. Only the closing calls can throw out of it.
     */
    private static String readTxtFile(File fileName) throws Exception {
        String content = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {         
            fileReader =  new FileReader(fileName);
            bufferedReader = new BufferedReader(fileReader);
            try {
                String read = null;
                while ((read = bufferedReader.readLine()) != null) {
                    content = content + read + "\r\n";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            } 
            if (fileReader != null) { 
                fileReader.close();
            }
        }
        return content;
    }

    /**
     * Stops and releases the evaluation-audio player and clears the reference, so audioPlay then
     * builds a new one; errors are only logged.
     */
    private void audioStopPlay() {
        try {
            if(null !=  player) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "audioStopPlay Exception:" + e);
        }
    }
    @SuppressLint("DefaultLocale")
    private void audioPlay(String path) {
        String wavePath = null;
        String lowerPath = path.toLowerCase();
        if (lowerPath.startsWith("http:") || lowerPath.startsWith("https:")) {
            wavePath = path;
        } else {
            wavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + path ;
        }
        Log.d(TAG, "audioPlay wavePath=" + wavePath);
        try {
            audioStopPlay();
            if(null == player) {
                player =  new MediaPlayer();
            }
            player.setDataSource(wavePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "audioPlay onCompletion");
                    mp.release();
                    // Clearing player keeps audioStopPlay from calling into the released instance.
                    player = null;
                    callbackFlash("onPlayComplete");
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
               
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "audioPlay onPrepared");
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, "audioPlay IllegalArgumentException:" + e);
            callbackFlash("onError","IllegalArgumentException:"+e.toString());
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.e(TAG, "audioPlay SecurityException:" + e);
            callbackFlash("onError","SecurityException:"+e.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "audioPlay IllegalStateException:" + e);
            callbackFlash("onError","IllegalStateException:"+e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "audioPlay IOException:" + e);
            callbackFlash("onError","IOException:"+e.toString());
        }
    }
    /**
     * Appends fileContent to the JSON array on the first line of the file at Path, creating the
     * file when needed, and rewrites the whole file; an empty first line starts a new array.
     * Example: [{"resultId":"1"}] becomes [{"resultId":"1"}, fileContent]. The array is written on
     * one line, so the next call reads it back whole. Errors, such as a first line that is no
     * array, are logged and leave the content unchanged.
     */
    private static void saveToTxt(String Path,JSONObject fileContent) {
        String str = new String();
        String s1=new String();
        try {
            File f = new File(Path);
            if(f.exists()){
                Log.d(TAG, "saveToTxt " + f.getAbsolutePath() + "文件存在" );
            }else{
                Log.d(TAG, "saveToTxt " + f.getAbsolutePath() + "文件不存在，创建文件中" );
                f.createNewFile();
                Log.d(TAG, "saveToTxt " + f.getAbsolutePath() + "创建文件完成" );
            }
            BufferedReader input = new BufferedReader(new FileReader(f));
            // only the first line holds the stored array; the rest is skipped
            str = input.readLine();
            while ((s1 = input.readLine()) != null) {
            }

            input.close();
            JSONArray array = null;
            String writeContent = null;
            if("".equals(str) || str ==null) {
                Log.d(TAG, "saveToTxt str为空");
                array = new JSONArray();
                array.put(fileContent);
                writeContent = array.toString();
            } else {
                Log.d(TAG, "saveToTxt str非空");
                array =new JSONArray(str);   
                array.put(fileContent); 
                writeContent = array.toString();
                if(array.getJSONObject(0)== null) {
                    f.delete();  
                    f.createNewFile();
                    Log.d(TAG, "saveToTxt 重建文件");
                }
            }
            BufferedWriter output = new BufferedWriter(new FileWriter(f));
            output.write(writeContent);
            output.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "saveToTxt Exception " + e.getMessage());
        }
    }
    /**
     * Stops and releases the question-audio player and clears the reference; nothing happens when
     * none exists.
     */
    private void stopPlayBeep(){
        Log.d(TAG, "stopPlayBeep");
        if(mediaPlayer != null){
            mediaPlayer.stop();
            Log.d(TAG, "stopPlayBeep mediaPlayer.stop()");
            mediaPlayer.release();
            Log.d(TAG, "stopPlayBeep mediaPlayer.release()");
            mediaPlayer = null;
        }
    }
    /**
     * Plays question audio from a URL or from a path relative to external storage; a null or empty
     * path, or a missing local file, raises ioError and returns. Preparation is synchronous here,
     * and setup failures release the player and raise onError, or ioError for an IOException.
     */
    private void playBeep(String path){
        Log.d(TAG, "playBeep");
        String wavePath = null;
        try {
            if (path != null && !"".equals(path)) {
                String lowerPath = path.toLowerCase();
                if (lowerPath.startsWith("http:") || lowerPath.startsWith("https:")) {
                    wavePath = path;
                } else {
                    wavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + File.separator + path ;
                    File file = new File(wavePath);
                    if(!file.exists()){
                        Log.e(TAG, "playBeep local wavePath is not exist"); 
                        callbackFlash("ioError", "wave file is not exist");
                        return;
                    }
                }
                Log.d(TAG, "playBeep wavePath=" + wavePath);
            } else {
                Log.w(TAG, "playBeep path is null");
                callbackFlash("ioError", "wave file is not exist");
                return;
            }
        }catch (Exception e){
            Log.e(TAG, "playBeep wavePath Exception:" +e);
        }
       
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "audioPlay onCompletion");
                mp.release();
                callbackFlash("onPlayComplete");
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playBeep onError what:"+what + ",extra:"+extra);
                callbackFlash("onError","wave file is not exist");
                // The player is not released when the media server died.
                if(what != MediaPlayer.MEDIA_ERROR_SERVER_DIED){
                    mp.release();
                }
                // Returning true marks the error handled, so MediaPlayer does not follow it with
                // onCompletion.
                return true;
            }
            
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
           
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // onPlaying is sent with an empty level string.
                callbackFlash("onPlaying","");
            }
        });
        try {
            mediaPlayer.setDataSource(wavePath);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "playBeep IllegalArgumentException:" + e);
            mediaPlayer.release();
            callbackFlash("onError");
        } catch (SecurityException e) {
            Log.e(TAG, "playBeep SecurityException:" + e);
            mediaPlayer.release();
            callbackFlash("onError");
        } catch (IllegalStateException e) {
            Log.e(TAG, "playBeep IllegalStateException:" + e);
            mediaPlayer.release();
            callbackFlash("onError");
        } catch (IOException e) {
            Log.e(TAG, "playBeep IOException:" + e);
            mediaPlayer.release();
            callbackFlash("ioError");
        }
    
    }
    /**
     * Shorthand for an event with an empty message.
     */
    private void callbackFlash(String type) {
        callbackFlash(type, "");
    }
    /**
     * Each event reaches ActionScript as a status event whose code is type and whose level is msg,
     * through the context saved by the latest call.
     */
    private void callbackFlash(String type, String msg) {
        mContext.dispatchStatusEventAsync(type, msg);
    }
}
