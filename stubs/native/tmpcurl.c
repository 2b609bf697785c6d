/*
 * Stand-in for the TMPC player SDK's native URL library (not here), with exactly the six native
 * methods of com.dalretra.android.player.TmpcGetPlayUrl. It keeps the parameter string and URL
 * given to tmpcUrlStart, answers tmpcGetUrl with that URL and tmpcUrlGetState with its state.
 * It contacts no server: the servers named in the parameters are never called, and
 * tmpcNotifyPlayinfo, which reports play information to them, does nothing.
 * Built by Maven (pom.xml, execution "tmpcurl") into target/libtmpcurl.so; TMPCPlayer loads it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* tmpcUrlGetState answers */
#define TMPC_URL_IDLE    0  /* never started */
#define TMPC_URL_STARTED 1
#define TMPC_URL_STOPPED 2
#define TMPC_URL_EXITED  3

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *url_param;
static char *url;
static int url_state = TMPC_URL_IDLE;

static char *copy_string(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL)
		return NULL;
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

JNIEXPORT jboolean JNICALL
Java_com_dalretra_android_player_TmpcGetPlayUrl_tmpcUrlStart(JNIEnv *env, jobject obj, jstring srcparam, jstring jurl)
{
	char *p = copy_string(env, srcparam);
	char *u = copy_string(env, jurl);

	if (p == NULL || u == NULL) {
		free(p);
		free(u);
		return JNI_FALSE;
	}
	pthread_mutex_lock(&lock);
	free(url_param);
	free(url);
	url_param = p;
	url = u;
	url_state = TMPC_URL_STARTED;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_dalretra_android_player_TmpcGetPlayUrl_tmpcUrlStop(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (url_state == TMPC_URL_STARTED)
		url_state = TMPC_URL_STOPPED;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL
Java_com_dalretra_android_player_TmpcGetPlayUrl_tmpcGetUrl(JNIEnv *env, jobject obj)
{
	jstring s = NULL;

	pthread_mutex_lock(&lock);
	if (url != NULL)
		s = (*env)->NewStringUTF(env, url);
	pthread_mutex_unlock(&lock);
	return s;
}

JNIEXPORT jint JNICALL
Java_com_dalretra_android_player_TmpcGetPlayUrl_tmpcUrlGetState(JNIEnv *env, jobject obj)
{
	jint s;

	pthread_mutex_lock(&lock);
	s = url_state;
	pthread_mutex_unlock(&lock);
	return s;
}

JNIEXPORT void JNICALL
Java_com_dalretra_android_player_TmpcGetPlayUrl_tmpcUrlExit(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	free(url_param);
	free(url);
	url_param = NULL;
	url = NULL;
	url_state = TMPC_URL_EXITED;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_dalretra_android_player_TmpcGetPlayUrl_tmpcNotifyPlayinfo(JNIEnv *env, jobject obj)
{
}
