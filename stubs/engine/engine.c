/*
 * Stand-in for the game's native engine (libhpclient.so and the libraries it needs).
 * The real engine is not rebuilt: every native method of HpBaseNative and GL2JNIView
 * only logs its call and arguments through android.util.Log under the tag "engine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char buf[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, buf));
}

/* Logs name(text of obj), obj being a String or anything with toString. */
static void sayObject(JNIEnv *env, const char *name, jobject obj)
{
	if (obj == NULL) {
		say(env, "%s(null)", name);
		return;
	}
	jclass cls = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
	jstring s = (jstring)(*env)->CallObjectMethod(env, obj, toString);
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	say(env, "%s(%s)", name, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

#define BASE(name) Java_com_valsafen_tthero_base_HpBaseNative_##name
#define VIEW(name) Java_com_valsafen_tthero_base_GL2JNIView_##name

JNIEXPORT void JNICALL BASE(onGameActive)(JNIEnv *env, jclass c, jboolean b) { say(env, "onActive(%s)", b ? "true" : "false"); }
JNIEXPORT void JNICALL BASE(onLoginSuccess)(JNIEnv *env, jclass c, jobject args) { sayObject(env, "onLoginSuccess", args); }
JNIEXPORT void JNICALL BASE(onLoginError)(JNIEnv *env, jclass c) { say(env, "onLoginError()"); }
JNIEXPORT void JNICALL BASE(onLoginCancel)(JNIEnv *env, jclass c) { say(env, "onLoginCancel()"); }
JNIEXPORT void JNICALL BASE(onLogout)(JNIEnv *env, jclass c) { say(env, "onLogout()"); }
JNIEXPORT void JNICALL BASE(onPaySuccess)(JNIEnv *env, jclass c, jobject args) { sayObject(env, "onPaySuccess", args); }
JNIEXPORT void JNICALL BASE(onPayCancel)(JNIEnv *env, jclass c) { say(env, "onPayCancel()"); }
JNIEXPORT void JNICALL BASE(onPayError)(JNIEnv *env, jclass c) { say(env, "onPayError()"); }
JNIEXPORT void JNICALL BASE(onSelectNetType)(JNIEnv *env, jclass c, jint n) { say(env, "onSelectNetType(%d)", n); }
JNIEXPORT void JNICALL BASE(getSdkExtraData)(JNIEnv *env, jclass c, jobject args) { sayObject(env, "getSdkExtraData", args); }
JNIEXPORT void JNICALL BASE(setUseOtherPlatformAcc)(JNIEnv *env, jclass c, jboolean b) { say(env, "setUseOtherPlatformAcc(%s)", b ? "true" : "false"); }
JNIEXPORT void JNICALL BASE(onCheckSDKPay)(JNIEnv *env, jclass c, jstring s) { sayObject(env, "onCheckSDKPay", s); }
JNIEXPORT void JNICALL BASE(onAndroidSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) { say(env, "onAndroidSensorChanged(%.2f,%.2f,%.2f)", x, y, z); }

JNIEXPORT void JNICALL VIEW(onImeShow)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "onImeShow(%d,%d)", w, h); }
JNIEXPORT void JNICALL VIEW(onInputText)(JNIEnv *env, jclass c, jstring s) { sayObject(env, "onInputText", s); }
JNIEXPORT void JNICALL VIEW(onInputComposingText)(JNIEnv *env, jclass c, jstring s) { sayObject(env, "onInputComposingText", s); }
JNIEXPORT void JNICALL VIEW(nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "resize(%d,%d)", w, h); }
JNIEXPORT void JNICALL VIEW(nativeRender)(JNIEnv *env, jclass c) { say(env, "render()"); }
