/*
 * Stand-in for libxwconf.so, the meeting engine's native library (audio/video conferencing engine,
 * not served by any registry) that com.obralio.meeting.sdk.service.lib.NativeFunc loads with
 * System.loadLibrary("xwconf"). The engine is not rebuilt: each native method of NativeFunc is
 * here so that the library loads and every call returns. It joins no meeting, sends no media and
 * calls NativeFunc.callback with nothing. mcInit answers 1 (the engine started, as MeetingService
 * expects of a working engine); every other call answers 0.
 */
#include <jni.h>

/* int mcInit(int iType, String[] strServIP, String strConfigXML) */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_mcInit(JNIEnv *env, jobject self, jint type,
                                                           jobjectArray servIps, jstring configXml)
{
    (void) env; (void) self; (void) type; (void) servIps; (void) configXml;
    return 1;
}

/* int mcFinish() */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_mcFinish(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return 0;
}

/* static int handleMsg(int MsgType, String MsgContent) */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_handleMsg(JNIEnv *env, jclass cls, jint msgType,
                                                              jstring msgContent)
{
    (void) env; (void) cls; (void) msgType; (void) msgContent;
    return 0;
}

/* static int handleLocalVideoData(byte[] data, long length, long format, String outPath) */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_handleLocalVideoData(JNIEnv *env, jclass cls,
                                                                         jbyteArray data, jlong length,
                                                                         jlong format, jstring outPath)
{
    (void) env; (void) cls; (void) data; (void) length; (void) format; (void) outPath;
    return 0;
}
