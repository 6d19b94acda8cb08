/*
 * Stand-in for libcocos2dcpp.so, the Cocos2d-x game's own native library (part of the game engine,
 * not of this SDK). It holds only what DCCocos2dConfigParams calls: the native updateSuccess().
 * Each call is counted, and the count is kept in the system property "cocos2dcpp.updateSuccess",
 * where Java code can read it.
 */
#include <jni.h>
#include <stdio.h>

static int calls = 0;

JNIEXPORT void JNICALL Java_com_dataeye_DCCocos2dConfigParams_updateSuccess(JNIEnv *env, jclass clazz)
{
	char count[16];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");

	snprintf(count, sizeof count, "%d", ++calls);
	(*env)->CallStaticObjectMethod(env, system, setProperty,
			(*env)->NewStringUTF(env, "cocos2dcpp.updateSuccess"), (*env)->NewStringUTF(env, count));
}
