/*
 * Stand-in for the player SDK's native core (liblvmediaplayer.so), built by stubs/native/build.sh.
 * The real core (decoder, renderer, DRM, licence check) is a device part that isn't rebuilt here.
 * This one keeps each player's state and sends its events through postEventFromNative, so the
 * SDK's Java code runs through its real paths; it decodes and renders nothing.
 *
 * The real core only plays under a valid signed licence file (quickplayer.lic). This stand-in holds
 * no key to verify one with, so its licence check always refuses: opening a media ends in
 * MEDIA_ERROR_MISSING_LICENSE_TIMEOUT, the licensed options stay off, and the download gateway
 * refuses in the same way.
 */
#define _XOPEN_SOURCE 500  /* nftw */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <pthread.h>
#include <ftw.h>

#define SDK_VERSION "0.0.0-standin"
#define MAX_INSTANCES 64
#define TEXT 1024

/* LVMediaPlayer event and error codes */
#define EVENT_SEEK_COMPLETE 4
#define EVENT_ERROR 100
#define MEDIA_INFO_GENERIC 8000
#define MEDIA_ERROR_MISSING_LICENSE_TIMEOUT 8006
#define CODECS_TYPE_SW 5
/* HTTPStreamingGateway error code */
#define DOWNLOADER_ERROR_UNKNOWN 200

enum { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED };

typedef struct {
    int used;
    jobject weak;              /* global ref to the Java object's WeakReference */
    jclass cls;                /* global ref to the Java class holding postEventFromNative */
    int state;
    int position;              /* ms */
    int looping;
    int display_mode;
    int typical_bitrate, min_bitrate, max_bitrate;
    int live_seeking, event_playlist, subtitles_visible, multithread;
    char source[TEXT];
    char files_dir[TEXT];
    char licence_path[TEXT];
    char local_server[TEXT];
    char download_root[TEXT];  /* where the gateway keeps its downloads */
    int ignore_allow_cache;    /* the gateway's download settings */
    int key_expiration;        /* s */
} instance_t;

static instance_t instances[MAX_INSTANCES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The real core verifies the licence file's signature. No licence can be verified here. */
static int licence_valid(const char *path) {
    (void) path;
    return 0;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        if (chars != NULL) {
            snprintf(out, size, "%s", chars);
            (*env)->ReleaseStringUTFChars(env, s, chars);
        }
    }
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* Binds a new instance to the Java object: its mNativeContext holds the slot number plus one. */
static instance_t *create_instance(JNIEnv *env, jobject thiz, jobject weak) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    instance_t *in = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_INSTANCES; i++) {
        if (!instances[i].used) {
            in = &instances[i];
            memset(in, 0, sizeof *in);
            in->used = 1;
            in->weak = (*env)->NewGlobalRef(env, weak);
            in->cls = (*env)->NewGlobalRef(env, cls);
            in->subtitles_visible = 1;
            in->multithread = 1;
            in->typical_bitrate = in->min_bitrate = in->max_bitrate = -1;
            (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "mNativeContext", "I"), i + 1);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (in == NULL) throw_new(env, "java/lang/IllegalStateException", "too many native instances");
    return in;
}

static instance_t *get_instance(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jint id = (*env)->GetIntField(env, thiz, (*env)->GetFieldID(env, cls, "mNativeContext", "I"));
    if (id < 1 || id > MAX_INSTANCES || !instances[id - 1].used) return NULL;
    return &instances[id - 1];
}

/* Like the platform player, a call on a released instance is an illegal state. */
static instance_t *require_instance(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    if (in == NULL) throw_new(env, "java/lang/IllegalStateException", "no native instance");
    return in;
}

static void release_instance(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, cls, "mNativeContext", "I"), 0);
    if (in != NULL) {
        (*env)->DeleteGlobalRef(env, in->weak);
        (*env)->DeleteGlobalRef(env, in->cls);
        pthread_mutex_lock(&lock);
        in->used = 0;
        pthread_mutex_unlock(&lock);
    }
}

static void post_event(JNIEnv *env, instance_t *in, int what, int arg1, int arg2) {
    jmethodID post = (*env)->GetStaticMethodID(env, in->cls, "postEventFromNative",
                                               "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (post != NULL) (*env)->CallStaticVoidMethod(env, in->cls, post, in->weak, what, arg1, arg2, NULL);
}

static void set_static_string(JNIEnv *env, jclass cls, const char *field, const char *value) {
    jfieldID id = (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;");
    if (id != NULL) (*env)->SetStaticObjectField(env, cls, id, (*env)->NewStringUTF(env, value));
}

/* The device id: 16 random bytes in hex, made once and kept in the app's files directory. */
static void device_id(JNIEnv *env, jobject context, char *out, size_t size) {
    char path[TEXT] = "", id[33] = "";
    jclass ctx = (*env)->GetObjectClass(env, context);
    jobject dir = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env, ctx, "getFilesDir", "()Ljava/io/File;"));
    if (dir != NULL) {
        jclass file = (*env)->GetObjectClass(env, dir);
        jstring abs = (*env)->CallObjectMethod(env, dir, (*env)->GetMethodID(env, file, "getAbsolutePath", "()Ljava/lang/String;"));
        copy_string(env, abs, path, sizeof path);
        strncat(path, "/lvdevice.id", sizeof path - strlen(path) - 1);
    }
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        if (fscanf(f, "%32s", id) != 1) id[0] = 0;
        fclose(f);
    }
    if (strlen(id) != 32) {
        unsigned char bytes[16] = {0};
        FILE *r = fopen("/dev/urandom", "rb");
        if (r == NULL || fread(bytes, 1, sizeof bytes, r) != sizeof bytes) {
            srand((unsigned) time(NULL) ^ (unsigned) getpid());
            for (int i = 0; i < 16; i++) bytes[i] = (unsigned char) rand();
        }
        if (r != NULL) fclose(r);
        for (int i = 0; i < 16; i++) sprintf(id + 2 * i, "%02x", bytes[i]);
        if (path[0] && (f = fopen(path, "w")) != NULL) {
            fputs(id, f);
            fclose(f);
        }
    }
    snprintf(out, size, "%s", id);
}

#define MP(name) Java_com_drataza_lvmediaplayer_LVMediaPlayer_SqNfMPGDFGDHDZARDDEOUA##name
#define GW(name) Java_com_drataza_downloader_HTTPStreamingGateway_SqNfDlDGDFGDHDZARDDEOUA##name

/* ---------------------------------------------------------------- LVMediaPlayer: process-wide */

JNIEXPORT void JNICALL MP(12300y)(JNIEnv *env, jclass cls) {
}

/* SDK version and expiry: the version is the core's own; the expiry comes only from a licence. */
JNIEXPORT void JNICALL MP(123021)(JNIEnv *env, jclass cls, jstring licence) {
    set_static_string(env, cls, "mSDKVersionStatic", SDK_VERSION);
}

JNIEXPORT void JNICALL MP(12302u)(JNIEnv *env, jclass cls, jobject context, jstring licence) {
    char id[64];
    device_id(env, context, id, sizeof id);
    set_static_string(env, cls, "mUID", id);
}

/* Licensed options (uncapped height, no info overlay, ...) are on only under a valid licence. */
JNIEXPORT jboolean JNICALL MP(12301s)(JNIEnv *env, jclass cls, jint option) {
    return licence_valid(NULL) ? JNI_TRUE : JNI_FALSE;
}

/* Platform benchmark: times a fixed integer workload and writes the result to Experience.txt. */
JNIEXPORT jboolean JNICALL MP(12302f)(JNIEnv *env, jclass cls, jstring library, jstring files, jint width,
                                     jint height, jboolean longBenchmark) {
    char path[TEXT];
    copy_string(env, files, path, sizeof path);
    strncat(path, "Experience.txt", sizeof path - strlen(path) - 1);
    long rounds = longBenchmark ? 200000000L : 20000000L;
    volatile unsigned int value = 1;
    clock_t start = clock();
    for (long i = 0; i < rounds; i++) value = value * 31u + (unsigned int) i;
    double seconds = (double) (clock() - start) / CLOCKS_PER_SEC;
    FILE *f = fopen(path, "w");
    if (f == NULL) return JNI_FALSE;
    fprintf(f, "width=%d\nheight=%d\ncpu_score=%ld\n", width, height,
            (long) (rounds / 1000 / (seconds > 0.001 ? seconds * 1000 : 1)));
    fclose(f);
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- LVMediaPlayer: construction */

JNIEXPORT void JNICALL MP(12300z)(JNIEnv *env, jobject thiz, jobject weak, jstring appPath) {
    create_instance(env, thiz, weak);
}

JNIEXPORT void JNICALL MP(12301m)(JNIEnv *env, jobject thiz, jstring path) {
    instance_t *in = require_instance(env, thiz);
    if (in) copy_string(env, path, in->files_dir, sizeof in->files_dir);
}

JNIEXPORT void JNICALL MP(12301n)(JNIEnv *env, jobject thiz, jstring path) {
    instance_t *in = require_instance(env, thiz);
    if (in) copy_string(env, path, in->licence_path, sizeof in->licence_path);
}

JNIEXPORT void JNICALL MP(12302v)(JNIEnv *env, jobject thiz, jobject context, jstring path) {
    MP(12301n)(env, thiz, path);
}

JNIEXPORT void JNICALL MP(12302g)(JNIEnv *env, jobject thiz, jint sw, jint hw, jint height) { require_instance(env, thiz); }

JNIEXPORT void JNICALL MP(12301r)(JNIEnv *env, jobject thiz, jstring packageName) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12301q)(JNIEnv *env, jobject thiz, jstring library) { require_instance(env, thiz); }

JNIEXPORT void JNICALL MP(12300k)(JNIEnv *env, jobject thiz, jboolean enable) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->multithread = enable;
}

/* ---------------------------------------------------------------- LVMediaPlayer: setters */

#define STRING_SETTER(CLASS, name) \
    JNIEXPORT void JNICALL CLASS(name)(JNIEnv *env, jobject thiz, jstring value) { require_instance(env, thiz); }
STRING_SETTER(MP, 12301o)   /* Verimatrix company name */
STRING_SETTER(MP, 12301p)   /* Verimatrix boot address */
STRING_SETTER(MP, 12301h)   /* proxy URL */
STRING_SETTER(MP, 12301k)   /* cookie */
STRING_SETTER(MP, 12301L)   /* user agent */
STRING_SETTER(MP, 12301w)   /* custom HTTP header */
STRING_SETTER(MP, 12302q)   /* DRM custom rights */
STRING_SETTER(MP, 12302r)   /* DRM licence URL */
STRING_SETTER(MP, 12302s)   /* DRM custom data */
STRING_SETTER(MP, 12302t)   /* DRM client certificate */

JNIEXPORT void JNICALL MP(12301i)(JNIEnv *env, jobject thiz, jint port) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12301j)(JNIEnv *env, jobject thiz, jint type) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12300u)(JNIEnv *env, jobject thiz, jint type) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12301t)(JNIEnv *env, jobject thiz, jstring user, jstring pass) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12302j)(JNIEnv *env, jobject thiz, jint mode, jint value) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12302k)(JNIEnv *env, jobject thiz, jstring key, jobject value) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(123035)(JNIEnv *env, jobject thiz, jint module, jint level) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(123036)(JNIEnv *env, jobject thiz, jint option, jboolean enable) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(123028)(JNIEnv *env, jobject thiz, jboolean enable) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(12303b)(JNIEnv *env, jobject thiz, jboolean useHw) { require_instance(env, thiz); }
JNIEXPORT void JNICALL MP(123038)(JNIEnv *env, jobject thiz, jint option, jboolean enable, jint gain) { require_instance(env, thiz); }

JNIEXPORT void JNICALL MP(12300v)(JNIEnv *env, jobject thiz, jboolean looping) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->looping = looping;
}

JNIEXPORT void JNICALL MP(12302d)(JNIEnv *env, jobject thiz, jboolean enabled) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->live_seeking = enabled;
}

JNIEXPORT void JNICALL MP(123022)(JNIEnv *env, jobject thiz, jboolean enabled) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->event_playlist = enabled;
}

JNIEXPORT void JNICALL MP(123019)(JNIEnv *env, jobject thiz, jint bitrate) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->typical_bitrate = bitrate;
}

JNIEXPORT void JNICALL MP(12301a)(JNIEnv *env, jobject thiz, jint bitrate) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->min_bitrate = bitrate;
}

JNIEXPORT void JNICALL MP(12301b)(JNIEnv *env, jobject thiz, jint bitrate) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->max_bitrate = bitrate;
}

JNIEXPORT void JNICALL MP(123012)(JNIEnv *env, jobject thiz, jint mode) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->display_mode = mode;
}

JNIEXPORT void JNICALL MP(12300j)(JNIEnv *env, jobject thiz, jboolean visible) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->subtitles_visible = visible;
}

/* ---------------------------------------------------------------- LVMediaPlayer: data source */

static void set_source(JNIEnv *env, jobject thiz, jstring path) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    if (path == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "path == null");
        return;
    }
    if (in->state != IDLE) {
        throw_new(env, "java/lang/IllegalStateException", "data source already set");
        return;
    }
    copy_string(env, path, in->source, sizeof in->source);
    in->state = INITIALIZED;
}

JNIEXPORT void JNICALL Java_com_drataza_lvmediaplayer_LVMediaPlayer_SqNfMPGDFGDHDZARDDEOUA123003__Ljava_lang_String_2(
        JNIEnv *env, jobject thiz, jstring path) {
    set_source(env, thiz, path);
}

JNIEXPORT void JNICALL Java_com_drataza_lvmediaplayer_LVMediaPlayer_SqNfMPGDFGDHDZARDDEOUA123003__Ljava_lang_String_2Ljava_util_Map_2(
        JNIEnv *env, jobject thiz, jstring path, jobject headers) {
    set_source(env, thiz, path);
}

JNIEXPORT void JNICALL Java_com_drataza_lvmediaplayer_LVMediaPlayer_SqNfMPGDFGDHDZARDDEOUA123003__Ljava_io_FileDescriptor_2JJ(
        JNIEnv *env, jobject thiz, jobject fd, jlong offset, jlong length) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    if (fd == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "fd == null");
        return;
    }
    snprintf(in->source, sizeof in->source, "fd:%lld+%lld", (long long) offset, (long long) length);
    in->state = INITIALIZED;
}

/* ---------------------------------------------------------------- LVMediaPlayer: preparation */

/* Root check: 1 when an su binary is present. */
JNIEXPORT jint JNICALL MP(12300x)(JNIEnv *env, jobject thiz) {
    return access("/system/bin/su", F_OK) == 0 || access("/system/xbin/su", F_OK) == 0 ? 1 : 0;
}

JNIEXPORT void JNICALL MP(12302L)(JNIEnv *env, jobject thiz, jobject systemInfo) {
    instance_t *in = require_instance(env, thiz);
    if (in && in->state == INITIALIZED) in->state = PREPARING;
}

JNIEXPORT void JNICALL MP(123037)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }

/* Codec type: the override carried by the system info, else the software path. */
JNIEXPORT jint JNICALL MP(12302h)(JNIEnv *env, jobject thiz, jobject systemInfo, jboolean logCause) {
    if (systemInfo != NULL) {
        jclass cls = (*env)->GetObjectClass(env, systemInfo);
        jint override = (*env)->GetIntField(env, systemInfo, (*env)->GetFieldID(env, cls, "codecTypeException", "I"));
        if (override > 0) return override;
    }
    return CODECS_TYPE_SW;
}

/* TextureView output is a hardware decoder path; the stand-in has none. */
JNIEXPORT jboolean JNICALL MP(12302i)(JNIEnv *env, jobject thiz, jobject systemInfo) { return JNI_FALSE; }
JNIEXPORT void JNICALL MP(123007)(JNIEnv *env, jobject thiz, jobject systemInfo) { require_instance(env, thiz); }

/* Opens the media: the licence check comes first and always refuses. */
JNIEXPORT void JNICALL MP(123008)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    if (in->state != PREPARING && in->state != INITIALIZED) {
        throw_new(env, "java/lang/IllegalStateException", "no data source to open");
        return;
    }
    if (!licence_valid(in->licence_path)) {
        in->state = IDLE;
        post_event(env, in, EVENT_ERROR, MEDIA_INFO_GENERIC, MEDIA_ERROR_MISSING_LICENSE_TIMEOUT);
        return;
    }
    in->state = PREPARED;
}

/* ---------------------------------------------------------------- LVMediaPlayer: transport */

JNIEXPORT void JNICALL MP(123009)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in && (in->state == PREPARED || in->state == PAUSED || in->state == STARTED)) in->state = STARTED;
}

JNIEXPORT void JNICALL MP(123009At)(JNIEnv *env, jobject thiz, jdouble position) {
    instance_t *in = require_instance(env, thiz);
    if (in && (in->state == PREPARED || in->state == PAUSED || in->state == STARTED)) {
        in->position = (int) position;
        in->state = STARTED;
    }
}

JNIEXPORT void JNICALL MP(12300m)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in && in->state == STARTED) in->state = PAUSED;
}

JNIEXPORT void JNICALL MP(12300b)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in && in->state >= PREPARED) {
        in->state = STOPPED;
        in->position = 0;
    }
}

JNIEXPORT void JNICALL MP(12300c)(JNIEnv *env, jobject thiz, jint position) {
    instance_t *in = require_instance(env, thiz);
    if (in && (in->state == PREPARED || in->state == STARTED || in->state == PAUSED)) {
        in->position = position < 0 ? 0 : position;
        post_event(env, in, EVENT_SEEK_COMPLETE, 0, 0);
    }
}

/* ---------------------------------------------------------------- LVMediaPlayer: getters */

JNIEXPORT jint JNICALL MP(12300r)(JNIEnv *env, jobject thiz) { return 0; }  /* nothing opened: no duration */
JNIEXPORT jint JNICALL MP(12300O)(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    return in ? in->position : 0;
}
JNIEXPORT jboolean JNICALL MP(12300n)(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    return in && in->state == STARTED ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean JNICALL MP(12300w)(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    return in && in->looping ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jint JNICALL MP(123013)(JNIEnv *env, jobject thiz) { return 0; }   /* video width */
JNIEXPORT jint JNICALL MP(123015)(JNIEnv *env, jobject thiz) { return 0; }   /* video height */
JNIEXPORT jfloat JNICALL MP(123017)(JNIEnv *env, jobject thiz) { return 1.0f; } /* pixel aspect ratio */
JNIEXPORT jint JNICALL MP(12300q)(JNIEnv *env, jobject thiz) { return 0; }   /* buffer level */
JNIEXPORT jint JNICALL MP(12300p)(JNIEnv *env, jobject thiz) { return 0; }   /* UTC position */
JNIEXPORT jint JNICALL MP(12301e)(JNIEnv *env, jobject thiz) { return 0; }   /* alternate bitrate */
JNIEXPORT jint JNICALL MP(12301c)(JNIEnv *env, jobject thiz) { return 0; }   /* current bitrate */
JNIEXPORT jboolean JNICALL MP(12301f)(JNIEnv *env, jobject thiz) { return JNI_FALSE; }
JNIEXPORT jint JNICALL MP(12302p)(JNIEnv *env, jobject thiz) { return 0; }   /* video shield: none */
JNIEXPORT jintArray JNICALL MP(12302e)(JNIEnv *env, jobject thiz) { return NULL; } /* no live window */
JNIEXPORT jobjectArray JNICALL MP(12301z)(JNIEnv *env, jobject thiz) { return NULL; } /* no alternates */
JNIEXPORT jobjectArray JNICALL MP(12301x)(JNIEnv *env, jobject thiz) { return NULL; } /* no audio tracks */
JNIEXPORT jobjectArray JNICALL MP(12300eTracks)(JNIEnv *env, jobject thiz) { return NULL; } /* no subtitle tracks */
JNIEXPORT jboolean JNICALL MP(12300e)(JNIEnv *env, jobject thiz, jobject subtitle, jint index) { return JNI_FALSE; }
/* Session reports are allowed only under a valid licence. */
JNIEXPORT jboolean JNICALL MP(12302o)(JNIEnv *env, jobject thiz) { return licence_valid(NULL) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jint JNICALL MP(12302m)(JNIEnv *env, jobject thiz) { return -1; }  /* experience counters unknown */
JNIEXPORT jint JNICALL MP(12302n)(JNIEnv *env, jobject thiz) { return -1; }

/* No track exists to select: -1. */
JNIEXPORT jint JNICALL MP(12301y)(JNIEnv *env, jobject thiz, jstring track) { return -1; }
JNIEXPORT jint JNICALL MP(12300g)(JNIEnv *env, jobject thiz, jstring track, jint type) { return -1; }

/* The stream URL is the data source as given. */
JNIEXPORT void JNICALL MP(123006)(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID id = (*env)->GetFieldID(env, cls, "mStreamURL", "Ljava/lang/String;");
    (*env)->SetObjectField(env, thiz, id, in && in->source[0] ? (*env)->NewStringUTF(env, in->source) : NULL);
}

/* ---------------------------------------------------------------- LVMediaPlayer: reset, release */

JNIEXPORT void JNICALL MP(12300t)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    in->state = IDLE;
    in->position = 0;
    in->source[0] = 0;
    in->licence_path[0] = 0;
}

JNIEXPORT void JNICALL MP(12300s)(JNIEnv *env, jobject thiz) { release_instance(env, thiz); }
JNIEXPORT void JNICALL MP(123010)(JNIEnv *env, jobject thiz) { release_instance(env, thiz); }

/* DRM and rendering hooks: nothing is decrypted or drawn. */
JNIEXPORT void JNICALL MP(123034)(JNIEnv *env, jobject thiz, jobject crypto) {}
JNIEXPORT void JNICALL MP(12303a)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL MP(12303c)(JNIEnv *env, jobject thiz, jint error) {
    instance_t *in = get_instance(env, thiz);
    if (in) post_event(env, in, EVENT_ERROR, MEDIA_INFO_GENERIC, error);
}
JNIEXPORT void JNICALL MP(123039)(JNIEnv *env, jobject thiz, jlong last, jlong actual) {}

/* ---------------------------------------------------------------- other SDK classes */

JNIEXPORT jint JNICALL Java_com_drataza_lvmediaplayer_LVFragmentationManager__1getDefaultCodecMode(JNIEnv *env, jclass cls, jint api) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_drataza_LVSystemInfoRetriever_nativeSI_1IsAmlogicDecoderEnabled(JNIEnv *env, jclass cls, jobject info) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_drataza_LVSystemInfoRetriever_nativeSI_1GetCodecsType(JNIEnv *env, jclass cls, jobject info) {
    return CODECS_TYPE_SW;
}

JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeConfigure(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeResize(JNIEnv *env, jobject thiz, jint w, jint h) {}
JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeRender(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeInit(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeWaitFramesAreRendered(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeFlushBuffers(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_com_drataza_LVRenderer_nativeFinish(JNIEnv *env, jobject thiz) {}

/* ---------------------------------------------------------------- HTTPStreamingGateway */

JNIEXPORT void JNICALL GW(123003)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL GW(123004)(JNIEnv *env, jobject thiz, jobject weak, jstring cacheDir) {
    instance_t *in = create_instance(env, thiz, weak);
    if (in) copy_string(env, cacheDir, in->files_dir, sizeof in->files_dir);
}

JNIEXPORT void JNICALL GW(1230032)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }

JNIEXPORT void JNICALL GW(12301G)(JNIEnv *env, jobject thiz, jstring path) {
    instance_t *in = require_instance(env, thiz);
    if (in) copy_string(env, path, in->licence_path, sizeof in->licence_path);
}

JNIEXPORT void JNICALL GW(12301E)(JNIEnv *env, jobject thiz, jstring path) {
    instance_t *in = require_instance(env, thiz);
    if (in) copy_string(env, path, in->files_dir, sizeof in->files_dir);
}

JNIEXPORT void JNICALL GW(12301a)(JNIEnv *env, jobject thiz, jobject context) { require_instance(env, thiz); }

JNIEXPORT void JNICALL GW(123019)(JNIEnv *env, jclass cls, jobject context, jstring licence) {
    char id[64];
    device_id(env, context, id, sizeof id);
    set_static_string(env, cls, "mUID", id);
}

JNIEXPORT jstring JNICALL GW(12301f)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, SDK_VERSION); }

JNIEXPORT void JNICALL GW(12300w)(JNIEnv *env, jobject thiz, jstring uri) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    copy_string(env, uri, in->source, sizeof in->source);
    in->state = INITIALIZED;
}

JNIEXPORT void JNICALL GW(12300s)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(12300t)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(12300u)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }

/* Prepares the download: the licence check refuses, as in the player. */
JNIEXPORT void JNICALL GW(123007)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    if (!licence_valid(in->licence_path)) {
        post_event(env, in, DOWNLOADER_ERROR_UNKNOWN, DOWNLOADER_ERROR_UNKNOWN, MEDIA_ERROR_MISSING_LICENSE_TIMEOUT);
        return;
    }
    in->state = PREPARED;
}

JNIEXPORT void JNICALL GW(12300x)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in && in->state != PREPARED) throw_new(env, "java/lang/IllegalStateException", "not prepared");
}

JNIEXPORT void JNICALL GW(12300y)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }

JNIEXPORT void JNICALL GW(12300g)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in) {
        in->state = IDLE;
        in->source[0] = 0;
    }
}

JNIEXPORT void JNICALL GW(12300o)(JNIEnv *env, jobject thiz, jstring root) {
    instance_t *in = require_instance(env, thiz);
    if (in) copy_string(env, root, in->download_root, sizeof in->download_root);
}

JNIEXPORT void JNICALL GW(12300p)(JNIEnv *env, jobject thiz, jstring url) {
    instance_t *in = require_instance(env, thiz);
    if (in) copy_string(env, url, in->local_server, sizeof in->local_server);
}

JNIEXPORT jstring JNICALL GW(12300q)(JNIEnv *env, jobject thiz) {
    instance_t *in = get_instance(env, thiz);
    return in && in->local_server[0] ? (*env)->NewStringUTF(env, in->local_server) : NULL;
}

JNIEXPORT jint JNICALL GW(12300F)(JNIEnv *env, jobject thiz) { return 0; }   /* nothing downloaded: no qualities */
JNIEXPORT jint JNICALL GW(12300b)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL GW(12300c)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL GW(12300e)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT void JNICALL GW(123006)(JNIEnv *env, jobject thiz) { release_instance(env, thiz); }

/* Download settings. Nothing is downloaded (prepare is refused), so no quality, track or URL is
 * ever known: their lookups answer none, and an index is always out of range. */
STRING_SETTER(GW, 12300L)   /* cookie */
STRING_SETTER(GW, 12300n)   /* custom HTTP header */
STRING_SETTER(GW, 123013)   /* Verimatrix company name */
STRING_SETTER(GW, 123014)   /* Verimatrix boot address */
STRING_SETTER(GW, 123015)   /* DRM custom rights */
STRING_SETTER(GW, 123016)   /* DRM licence URL */
STRING_SETTER(GW, 123017)   /* DRM custom data */
STRING_SETTER(GW, 123018)   /* DRM certificate path */

JNIEXPORT void JNICALL GW(12300j)(JNIEnv *env, jobject thiz, jstring file, jint format) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(12300k)(JNIEnv *env, jobject thiz, jstring cert, jint certFormat, jstring key, jint keyFormat) {
    require_instance(env, thiz);
}
JNIEXPORT void JNICALL GW(12300m)(JNIEnv *env, jobject thiz, jstring user, jstring pass) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(12300v)(JNIEnv *env, jobject thiz, jstring host, jint port, jint timeout) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(123010)(JNIEnv *env, jobject thiz, jobjectArray tracks) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(123012)(JNIEnv *env, jobject thiz, jobjectArray tracks) { require_instance(env, thiz); }
JNIEXPORT void JNICALL GW(12301b)(JNIEnv *env, jobject thiz) { require_instance(env, thiz); }  /* no offline keys to renew */

JNIEXPORT void JNICALL GW(123009)(JNIEnv *env, jobject thiz, jboolean ignore) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->ignore_allow_cache = ignore;
}

JNIEXPORT void JNICALL GW(12301d)(JNIEnv *env, jobject thiz, jint seconds) {
    instance_t *in = require_instance(env, thiz);
    if (in == NULL) return;
    if (seconds < 0) throw_new(env, "java/lang/IllegalArgumentException", "expiration < 0");
    else in->key_expiration = seconds;
}

JNIEXPORT jint JNICALL GW(12301c)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    return in ? in->key_expiration : 0;
}

JNIEXPORT void JNICALL GW(12300h)(JNIEnv *env, jobject thiz, jint bitrate) {
    instance_t *in = require_instance(env, thiz);
    if (in) in->typical_bitrate = bitrate;
}

JNIEXPORT void JNICALL GW(12300hByIndex)(JNIEnv *env, jobject thiz, jint index) {
    if (require_instance(env, thiz)) throw_new(env, "java/lang/IllegalArgumentException", "no quality at this index");
}

JNIEXPORT jint JNICALL GW(12300a)(JNIEnv *env, jobject thiz, jint index) {
    GW(12300hByIndex)(env, thiz, index);
    return 0;
}

JNIEXPORT jobjectArray JNICALL GW(12300z)(JNIEnv *env, jobject thiz) { return NULL; }  /* no audio tracks */
JNIEXPORT jobjectArray JNICALL GW(123011)(JNIEnv *env, jobject thiz) { return NULL; }  /* no subtitle tracks */
JNIEXPORT jint JNICALL GW(12300d)(JNIEnv *env, jobject thiz, jstring track) { return 0; }

JNIEXPORT jobjectArray JNICALL GW(123001)(JNIEnv *env, jclass cls, jstring root) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* Removes one entry under the download root, children first; the root itself stays. */
static int remove_entry(const char *path, const struct stat *st, int flag, struct FTW *ftw) {
    return ftw->level > 0 ? remove(path) : 0;
}

JNIEXPORT void JNICALL GW(123008)(JNIEnv *env, jobject thiz) {
    instance_t *in = require_instance(env, thiz);
    if (in && in->download_root[0]) nftw(in->download_root, remove_entry, 16, FTW_DEPTH | FTW_PHYS);
}
