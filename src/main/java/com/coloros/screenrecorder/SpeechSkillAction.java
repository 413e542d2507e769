/*
 * Serves voice-assistant skill sessions by reading a "method" parameter, running stop, pause,
 * resume or system-sound on/off, and sending the matching spoken or switch result back. Recording
 * commands are not run here: they are posted to a Handler, and the Handler then dispatches events
 * to the RecordController singleton, so each call returns before the recorder acts. Audio-source
 * state is read and written through RecorderSettings. The settings field is assigned only in
 * onSessionCreated, and onValueChanged reuses the system-sound helpers that read it, so a session
 * must have been created before a value change arrives.
 */
package com.coloros.screenrecorder;

import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.screenrecorder.utils.AppContext;
import com.coloros.screenrecorder.utils.AudioSupportChecker;
import com.coloros.screenrecorder.utils.Logger;
import com.coloros.screenrecorder.utils.RecordingChecker;
import com.coloros.screenrecorder.record.event.PauseResumeEvent;
import com.coloros.screenrecorder.record.event.RecordAction;
import com.coloros.screenrecorder.record.event.RecordController;
import com.coloros.screenrecorder.record.event.RecordEvent;
import com.coloros.screenrecorder.settings.RecorderSettings;
import com.oplus.voiceskill.model.SkillItem;
import com.oplus.voiceskill.model.SkillResult;
import com.oplus.voiceskill.model.SkillResultFactory;
import com.oplus.ovoiceskillservice.Skill;
import com.oplus.ovoiceskillservice.SkillActionHandler;
import com.oplus.ovoiceskillservice.SkillSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技能实现类
 * 支持动作：语音控制模块
 */
@Skill
public class SpeechSkillAction extends SkillActionHandler {

    /**
     * Created without a looper, so it binds to the looper of the thread that constructs this
     * object; every recorder event below is posted through it and runs on that thread, not the
     * caller's.
     */
    private Handler handler = new Handler();
    /**
     * Reassigned on every session that carries a non-empty method, and used by the two
     * system-sound responses.
     */
    private RecorderSettings settings;

    private Logger logger = Logger.create("SpeechSkillAction");
    /**
     * 技能发起的 Session 创建时执行
     *
     * @param skillSession 技能Session
     */
    @Override
    public void onSessionCreated(SkillSession skillSession) {

        logger.info("onSessionCreated");

        // With no session or no params there is nothing to act on, so no reply is sent.
        if(skillSession==null||skillSession.getParams()==null){
            return;
        }

        SkillResult result=null;
        // The value is cast, so a params entry that is not a String throws ClassCastException
        // here.
        String method= (String) skillSession.getParams().get("method");

        // A missing or empty method ends the session silently, before settings is fetched.
        if(TextUtils.isEmpty(method)){
            return;
        }
        settings = RecorderSettings.getInstance(AppContext.get());
        logger.info("method:"+method);
        switch (method){
            case "stop":
                result=stopResponse();
                break;
            case "pause":
                result=pauseResponse();
                break;
            case "resume":
                result=resumeResponse();
                break;
            case "open_sys_switch":
                result = openSystemSoundResponse();
                break;
            case "close_sys_switch":
                result = closeSystemSoundResponse();
                break;
            // An unknown method leaves result null, so the check below sends no reply.
            default:
                logger.info("no action excute");
        }
        if(result!=null){
            skillSession.sendResult(0,result);
        }

    }

    /**
     * 取消当前技能（即停止当前正在执行的技能，如果有）
     *
     * @param skillSession 技能Session
     */
    @Override
    public void onCancel(SkillSession skillSession) {
        logger.info("onCancel");
    }

    /**
     * 执行语音助手完整指令之外的其它操作
     *
     * @param skillSession 技能Session
     * @param action       分词后的 action
     */
    @Override
    public void onActionExecution(SkillSession skillSession, String action) {
        logger.info("onActionExecution");

    }

    /**
     * 某个 state 的值发生改变通知。
     *
     * @param skillSession 技能Session
     * @param stateChange  每次改变具体的值
     */
    @Override
    public void onValueChanged(SkillSession skillSession, String stateChange) {
        logger.info("onValueChanged:"+stateChange);
        // Parsing failures give an empty string, which matches neither branch; the switch results
        // built by the helpers are dropped, because only the audio state change matters here.
        String itemValue= parseItemValue(stateChange);
        if("true".equals(itemValue)){
            openSystemSoundResponse();
        } else if("false".equals(itemValue)){
            closeSystemSoundResponse();
        }

    }

    //响应停止录制，返回播报内容
    private SkillResult stopResponse() {

        // The success text is built first and replaced only when nothing is being recorded, so the
        // stop event is posted just for an active recording.
        SkillResult result= SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_recorder_stop_text));
        if(RecordingChecker.isRecording(AppContext.get())){
            stopRecording();
        }else{
            result=SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_not_recorder_text));
        }

        return result;
    }

    //响应暂停录制，并播报内容
    private SkillResult pauseResponse() {

        SkillResult result= SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_recorder_pause_text));
        // Pausing happens only when the system setting reads 2; any other value, including the -1
        // default for a missing setting, gives the not-recording reply.
        if(getRecorderStatus()==2){
            pauseRecording();
        }else{
            result=SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_not_recorder_text));
        }
        return result;
    }

    //响应继续录制，返回播报内容
    private SkillResult resumeResponse() {
        SkillResult result= SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_recorder_resume_text));
        // Resuming happens only when the setting reads 1; otherwise the reply is the not-supported
        // text rather than the not-recording one.
        if(getRecorderStatus()==1) {
            resumeRecording();
        }else{
            result= SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_skill_not_support_text));
        }
        return result;
    }

    //响应开启系统声录制，返回播报内容
    private SkillResult openSystemSoundResponse() {
        // The switch result reports the item as on; if the audio state changes, it goes 0 to 1, or
        // 2 to 4 with an extra mux event. Any other state, for example 1 or 4, is left as it is
        // but still answers with the switch result.
        SkillResult result= SkillResultFactory.fromSwitch("com.coloros.screenrecorder",new SkillItem(
                "ScreenRecorder", AppContext.get().getString(R.string.breeno_item_text),true,"",
                AppContext.get().getString(R.string.breeno_sys_sound_open_text)));
        // On devices without system-audio support the settings are untouched and the reply becomes
        // the not-supported text.
        if(AudioSupportChecker.supportsSystemAudio(AppContext.get())) {
            int status= settings.getAudioSourceState();
            if(status==0){
                settings.setAudioSourceState(1);
                syncAudioSwitch();
            }
            // Both checks read the same local status, so at most one transition runs per call.
            if(status==2){
                settings.setAudioSourceState(4);
                syncAudioSwitch();
                // Only the 2-to-4 transition also asks the recorder to switch into mixed-audio
                // mode.
                muxAudioMode();
            }
        }else{
            result=SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_sys_sound_not_support_text));
        }
        return result;
    }

    /**
     * 响应关闭系统声录制，返回播报内容
     */
    private SkillResult closeSystemSoundResponse() {
        // This mirrors the open response in reverse: 1 goes to 0 and 4 goes to 2, with no mux
        // event, and other states are left unchanged.
        SkillResult result= SkillResultFactory.fromSwitch("com.coloros.screenrecorder", new SkillItem(
                "ScreenRecorder", AppContext.get().getString(R.string.breeno_item_text),false,"",
                AppContext.get().getString(R.string.breeno_sys_sound_close_text)));
        if(AudioSupportChecker.supportsSystemAudio(AppContext.get())) {
            int status= settings.getAudioSourceState();
            if(status==1){
                settings.setAudioSourceState(0);
                syncAudioSwitch();
            }
            if(status==4){
                settings.setAudioSourceState(2);
                syncAudioSwitch();
            }
        }else{
            result=SkillResultFactory.fromText(AppContext.get().getString(R.string.breeno_sys_sound_not_support_text));
        }
        return result;
    }

    //停止录制
    public void stopRecording(){
        // Posting defers the stop, so the caller's reply is sent before the event is dispatched.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecordController.getInstance().dispatch(new RecordEvent(RecordAction.STOP_RECORD));
            }
        });

    }

    //暂停录制
    public void pauseRecording(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecordController.getInstance().dispatch(new PauseResumeEvent(RecordAction.PAUSE_RESUME, true));
            }
        });

    }

    //继续录制
    public void resumeRecording(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecordController.getInstance().dispatch(new PauseResumeEvent(RecordAction.PAUSE_RESUME, false));
            }
        });

    }

    private int getRecorderStatus(){
        // Reads the global "recorder_status" system setting and falls back to -1 when it is
        // absent.
        return Settings.System.getInt(AppContext.get().getContentResolver(), "recorder_status",-1);
    }

    //切换声音模式
    private void syncAudioSwitch() {
        logger.info("syncAudioSwicth");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both audio-source events go out in this order inside one runnable, so no other
                // posted task runs between them.
                RecordController.getInstance().dispatch(new RecordEvent(RecordAction.AUDIO_SOURCE_CHANGE_FROM_SETTING));
                RecordController.getInstance().dispatch(new RecordEvent(RecordAction.AUDIO_SOURCE_CHANGE_FROM_FLOAT));
            }
        });
    }

    /**
     * 合成音频模式
     */
    private void muxAudioMode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecordController.getInstance().dispatch(new RecordEvent(RecordAction.MUX_AUDIO_MODE));
            }
        });
    }

    //解析 payload 中的 itemValue，解析失败时返回空串
    public String parseItemValue(String value){
        // Stays empty when any parse step fails, which callers treat as "no change".
        String itemvalue="";
        try{
            JSONObject jsonObject=new JSONObject(value);
            // The payload is itself a JSON string, so it is parsed a second time; for example
            // {"payload":"{\"itemValue\":\"true\"}"} yields "true". A missing key throws
            // JSONException and is caught below.
            String payload=jsonObject.getString("payload");
            itemvalue=new JSONObject(payload).getString("itemValue");
            logger.info("itemValue:"+itemvalue);

        }catch (JSONException e){
            logger.error(e.getMessage());
        }
        return itemvalue;

    }


}
