/*
 * Stand-in for the native VST library orinjvst, which can't be had. It gives every native method
 * of sound.vst.VSTEffect and sound.vst.VSTSystem a plain body: each loaded handle is one stand-in
 * plug-in with no window and a few parameters, whose processing scales the samples by parameter 0.
 * Failures return -1 (VSTSystem.errorCode).
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_PLUGINS 64
#define NUM_PARAMETERS 4

/* One loaded plug-in, found by its handle. */
typedef struct {
    int used;
    jint handle;
    int prepared;
    jdouble parameters[NUM_PARAMETERS];
} Plugin;

static Plugin plugins[MAX_PLUGINS];

/* Result of the last getParameterValue and the last process. */
static jint parameterValueError = 0;
static jint processError = 0;

/* Guards the table and the worker's stop flag. */
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped = PTHREAD_COND_INITIALIZER;
static int stopRequested = 0;

/* The plug-in loaded under handle, or NULL; called with the mutex held. */
static Plugin *find(jint handle) {
    for (int i = 0; i < MAX_PLUGINS; i++) {
        if (plugins[i].used && plugins[i].handle == handle) {
            return &plugins[i];
        }
    }
    return NULL;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_load(JNIEnv *env, jobject self, jstring fullPath,
                                                     jstring fullName, jint handle) {
    const char *path = (*env)->GetStringUTFChars(env, fullPath, NULL);
    struct stat st;
    int exists = stat(path, &st) == 0 && S_ISREG(st.st_mode);
    (*env)->ReleaseStringUTFChars(env, fullPath, path);
    if (!exists) {
        return -1;
    }
    jint ret = -1;
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    for (int i = 0; p == NULL && i < MAX_PLUGINS; i++) {
        if (!plugins[i].used) {
            p = &plugins[i];
        }
    }
    if (p != NULL) {
        memset(p, 0, sizeof(Plugin));
        p->used = 1;
        p->handle = handle;
        p->parameters[0] = 1.0;
        ret = 0;
    }
    pthread_mutex_unlock(&mutex);
    return ret;
}

/* 1 for a loaded handle (the stand-in plug-in has no editor window to show), else -1. */
JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_show(JNIEnv *env, jobject self, jint handle) {
    pthread_mutex_lock(&mutex);
    jint ret = find(handle) != NULL ? 1 : -1;
    pthread_mutex_unlock(&mutex);
    return ret;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_close(JNIEnv *env, jobject self, jint handle) {
    pthread_mutex_lock(&mutex);
    jint ret = find(handle) != NULL ? 0 : -1;
    pthread_mutex_unlock(&mutex);
    return ret;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_preparePlay(JNIEnv *env, jobject self, jint channels,
                                                            jint bitdepth, jint bufferSize,
                                                            jfloat sampleRate, jint handle) {
    jint ret = -1;
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    if (p != NULL) {
        p->prepared = 1;
        ret = 0;
    }
    pthread_mutex_unlock(&mutex);
    return ret;
}

/* Playing needs a preparePlay first. */
JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_startPlay(JNIEnv *env, jobject self, jint handle) {
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    jint ret = p != NULL && p->prepared ? 0 : -1;
    pthread_mutex_unlock(&mutex);
    return ret;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_stopPlay(JNIEnv *env, jobject self, jint bufferSize,
                                                         jint handle) {
    pthread_mutex_lock(&mutex);
    jint ret = find(handle) != NULL ? 0 : -1;
    pthread_mutex_unlock(&mutex);
    return ret;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_getNumParameters(JNIEnv *env, jobject self,
                                                                 jint handle) {
    pthread_mutex_lock(&mutex);
    jint ret = find(handle) != NULL ? NUM_PARAMETERS : -1;
    pthread_mutex_unlock(&mutex);
    return ret;
}

/* Parameter IDs equal their indexes. */
JNIEXPORT jlong JNICALL Java_sound_vst_VSTEffect_getParameterID(JNIEnv *env, jobject self,
                                                                jint pIndex, jint handle) {
    pthread_mutex_lock(&mutex);
    jlong ret = find(handle) != NULL && pIndex >= 0 && pIndex < NUM_PARAMETERS ? pIndex : -1;
    pthread_mutex_unlock(&mutex);
    return ret;
}

/* The value, or 0 with getParameterValueError giving -1. */
JNIEXPORT jdouble JNICALL Java_sound_vst_VSTEffect_getParameterValue(JNIEnv *env, jobject self,
                                                                     jlong paramId, jint handle) {
    jdouble value = 0;
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    parameterValueError = -1;
    if (p != NULL && paramId >= 0 && paramId < NUM_PARAMETERS) {
        value = p->parameters[paramId];
        parameterValueError = 0;
    }
    pthread_mutex_unlock(&mutex);
    return value;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_getParameterValueError(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mutex);
    jint ret = parameterValueError;
    pthread_mutex_unlock(&mutex);
    return ret;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_setParameterValue(JNIEnv *env, jobject self,
                                                                  jlong paramId, jdouble paramVal,
                                                                  jint handle) {
    jint ret = -1;
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    if (p != NULL && paramId >= 0 && paramId < NUM_PARAMETERS) {
        p->parameters[paramId] = paramVal;
        ret = 0;
    }
    pthread_mutex_unlock(&mutex);
    return ret;
}

/*
 * A new array holding audioData times parameter 0. length counts frames of the interleaved
 * data; the whole array is scaled. NULL, with getProcessError giving -1, on failure.
 */
JNIEXPORT jfloatArray JNICALL Java_sound_vst_VSTEffect_process(JNIEnv *env, jobject self,
                                                              jfloatArray audioData, jint length,
                                                              jint handle) {
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    jdouble gain = p != NULL ? p->parameters[0] : 0;
    processError = p != NULL && audioData != NULL ? 0 : -1;
    pthread_mutex_unlock(&mutex);
    if (p == NULL || audioData == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, audioData);
    jfloatArray result = (*env)->NewFloatArray(env, n);
    if (result == NULL) {
        pthread_mutex_lock(&mutex);
        processError = -1;
        pthread_mutex_unlock(&mutex);
        return NULL;
    }
    jfloat *in = (*env)->GetFloatArrayElements(env, audioData, NULL);
    jfloat *out = (*env)->GetFloatArrayElements(env, result, NULL);
    for (jsize i = 0; i < n; i++) {
        out[i] = (jfloat) (in[i] * gain);
    }
    (*env)->ReleaseFloatArrayElements(env, audioData, in, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, result, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_getProcessError(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mutex);
    jint ret = processError;
    pthread_mutex_unlock(&mutex);
    return ret;
}

/* Forgets the handle. */
JNIEXPORT jint JNICALL Java_sound_vst_VSTEffect_unload(JNIEnv *env, jobject self, jint handle) {
    jint ret = -1;
    pthread_mutex_lock(&mutex);
    Plugin *p = find(handle);
    if (p != NULL) {
        p->used = 0;
        ret = 0;
    }
    pthread_mutex_unlock(&mutex);
    return ret;
}

/* The worker loop: blocks until stop; a stop that came first lets the next call return at once. */
JNIEXPORT void JNICALL Java_sound_vst_VSTSystem_vstThread(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&mutex);
    while (!stopRequested) {
        pthread_cond_wait(&stopped, &mutex);
    }
    stopRequested = 0;
    pthread_mutex_unlock(&mutex);
}

/* Waits only for a call in progress on another thread to finish. */
JNIEXPORT void JNICALL Java_sound_vst_VSTSystem_lock(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mutex);
    pthread_mutex_unlock(&mutex);
}

JNIEXPORT void JNICALL Java_sound_vst_VSTSystem_stop(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mutex);
    stopRequested = 1;
    pthread_cond_broadcast(&stopped);
    pthread_mutex_unlock(&mutex);
}
