/*
 * Stand-in for libxwconf.so, the meeting engine's native library (audio/video conferencing engine,
 * not served by any registry) that com.obralio.meeting.sdk.service.lib.NativeFunc loads with
 * System.loadLibrary("xwconf"). The engine is not rebuilt: it sends no media and reaches no meeting
 * server, and only the local user is in its meetings. mcInit keeps the NativeFunc it is called on
 * (the callback object) and answers 1 (the engine started); mcFinish lets it go. handleMsg takes the
 * XML messages that MtgMsgProxy builds and answers them the way the engine reports to the app, through
 * NativeFunc.callback(int, String, byte[]) from the engine's own thread, in order, each a short while
 * later (its round trip):
 *   0x1001 join (confID, userID, username)  0x2001 join result <result>0</result> (-1 without a
 *                                            confID), then 0x2012 the local user joined (a node id
 *                                            of the engine's, isLocalUser 1) and 0x20FF ready
 *   0x1014 mic action (userNodeID, deviceAction)  0x2020 mic status with the same node and action
 *   0x1012 camera action (userNodeID, deviceName, deviceAction 0 open / 1 close)
 *                                            0x2006 video status (videoStaus 1 open / 0 closed)
 *   0x1002 leave                             0x2013 the local user left
 * Every other message is taken and answers 0, as does handleLocalVideoData.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* the engine's round trip before each report, in microseconds */
#define ROUND_TRIP 20000

struct report {
    int type;
    char *xml;
    jobject target;
    struct report *next;
};

static JavaVM *vm;
static jobject callbackObject;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queued = PTHREAD_COND_INITIALIZER;
static struct report *first, *last;
static int engineStarted;
static int nextNode = 1;
/* the local user of the meeting joined last */
static char localNode[16], localId[256], localName[512];

/* The text of <tag>...</tag> in xml, copied into out (empty when absent). */
static void element(const char *xml, const char *tag, char *out, size_t size)
{
    char open[64], close[64];
    const char *from, *to;
    size_t n;
    snprintf(open, sizeof open, "<%s>", tag);
    snprintf(close, sizeof close, "</%s>", tag);
    out[0] = 0;
    from = xml ? strstr(xml, open) : NULL;
    to = from ? strstr(from, close) : NULL;
    if (to) {
        from += strlen(open);
        n = (size_t) (to - from) < size - 1 ? (size_t) (to - from) : size - 1;
        memcpy(out, from, n);
        out[n] = 0;
    }
}

static void *engine(void *unused)
{
    JNIEnv *env;
    (void) unused;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        struct report *r;
        pthread_mutex_lock(&lock);
        while (!first) {
            pthread_cond_wait(&queued, &lock);
        }
        r = first;
        first = r->next;
        if (!first) {
            last = NULL;
        }
        pthread_mutex_unlock(&lock);
        usleep(ROUND_TRIP);
        jclass cls = (*env)->GetObjectClass(env, r->target);
        jmethodID callback = (*env)->GetMethodID(env, cls, "callback", "(ILjava/lang/String;[B)V");
        jstring xml = (*env)->NewStringUTF(env, r->xml);
        if (callback) {
            (*env)->CallVoidMethod(env, r->target, callback, r->type, xml, NULL);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, xml);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteGlobalRef(env, r->target);
        free(r->xml);
        free(r);
    }
    return NULL;
}

/* Queues a report to the callback object kept by mcInit; none is kept: the report is dropped. */
static void report(JNIEnv *env, int type, const char *xml)
{
    struct report *r;
    pthread_mutex_lock(&lock);
    if (callbackObject) {
        r = malloc(sizeof *r);
        r->type = type;
        r->xml = strdup(xml);
        r->target = (*env)->NewGlobalRef(env, callbackObject);
        r->next = NULL;
        if (last) {
            last->next = r;
        } else {
            first = r;
        }
        last = r;
        pthread_cond_signal(&queued);
    }
    pthread_mutex_unlock(&lock);
}

static void userReport(JNIEnv *env, int type, int local)
{
    char xml[1024];
    snprintf(xml, sizeof xml, "<MSG><userNodeID>%s</userNodeID><userID>%s</userID><username>%s</username>"
             "<isLocalUser>%d</isLocalUser></MSG>", localNode, localId, localName, local);
    report(env, type, xml);
}

/* int mcInit(int iType, String[] strServIP, String strConfigXML) */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_mcInit(JNIEnv *env, jobject self, jint type,
                                                           jobjectArray servIps, jstring configXml)
{
    pthread_t thread;
    (void) type; (void) servIps; (void) configXml;
    pthread_mutex_lock(&lock);
    if (callbackObject) {
        (*env)->DeleteGlobalRef(env, callbackObject);
    }
    callbackObject = (*env)->NewGlobalRef(env, self);
    if (!engineStarted) {
        (*env)->GetJavaVM(env, &vm);
        engineStarted = pthread_create(&thread, NULL, engine, NULL) == 0;
        if (engineStarted) {
            pthread_detach(thread);
        }
    }
    pthread_mutex_unlock(&lock);
    return 1;
}

/* int mcFinish() */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_mcFinish(JNIEnv *env, jobject self)
{
    (void) self;
    pthread_mutex_lock(&lock);
    if (callbackObject) {
        (*env)->DeleteGlobalRef(env, callbackObject);
        callbackObject = NULL;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* static int handleMsg(int MsgType, String MsgContent) */
JNIEXPORT jint JNICALL
Java_com_obralio_meeting_sdk_service_lib_NativeFunc_handleMsg(JNIEnv *env, jclass cls, jint msgType,
                                                              jstring msgContent)
{
    const char *msg;
    char node[64], a[512], b[16], xml[1024];
    (void) cls;
    if (!msgContent) {
        return 0;
    }
    msg = (*env)->GetStringUTFChars(env, msgContent, NULL);
    if (msgType == 0x1001) {
        element(msg, "confID", a, sizeof a);
        snprintf(xml, sizeof xml, "<MSG><result>%d</result></MSG>", a[0] ? 0 : -1);
        report(env, 0x2001, xml);
        if (a[0]) {
            snprintf(localNode, sizeof localNode, "%d", nextNode++);
            element(msg, "userID", localId, sizeof localId);
            element(msg, "username", localName, sizeof localName);
            userReport(env, 0x2012, 1);
            report(env, 0x20FF, "<MSG></MSG>");
        }
    } else if (msgType == 0x1014) {
        element(msg, "userNodeID", node, sizeof node);
        element(msg, "deviceAction", b, sizeof b);
        snprintf(xml, sizeof xml, "<MSG><userNodeID>%s</userNodeID><deviceAction>%s</deviceAction></MSG>", node, b);
        report(env, 0x2020, xml);
    } else if (msgType == 0x1012) {
        element(msg, "userNodeID", node, sizeof node);
        element(msg, "deviceName", a, sizeof a);
        element(msg, "deviceAction", b, sizeof b);
        snprintf(xml, sizeof xml, "<MSG><userNodeID>%s</userNodeID><deviceName>%s</deviceName>"
                 "<videoStaus>%d</videoStaus></MSG>", node, a, strcmp(b, "0") == 0 ? 1 : 0);
        report(env, 0x2006, xml);
    } else if (msgType == 0x1002 && localNode[0]) {
        userReport(env, 0x2013, 1);
    }
    (*env)->ReleaseStringUTFChars(env, msgContent, msg);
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
