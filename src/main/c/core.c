/*
 * libcore: the native methods that the Java classes declare.
 *
 * The host name and the two server URLs are not stored here: each comes from a setting, a Java
 * system property first, then an environment variable (README, "Settings"):
 *   MyApp.getName()     core.host     / CORE_HOST      the host the server certificate names
 *   RecipeLib.getURL()  core.lib.url  / CORE_LIB_URL   the recipe server
 *   Bill.getURL()       core.bill.url / CORE_BILL_URL  the purchase check server
 * Unset, the host is empty and a URL names a closed port of this machine, so the clients fail as
 * on a network error.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define CLOSED_PORT "https://localhost:0/"

static jstring setting(JNIEnv *env, const char *property, const char *variable, const char *unset)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                             (*env)->NewStringUTF(env, property));
    if (value != NULL) {
        return value;
    }
    const char *env_value = getenv(variable);
    return (*env)->NewStringUTF(env, env_value != NULL ? env_value : unset);
}

JNIEXPORT jstring JNICALL Java_dev_bradavio_brewersbook_MyApp_getName(JNIEnv *env, jclass cls)
{
    return setting(env, "core.host", "CORE_HOST", "");
}

JNIEXPORT jstring JNICALL Java_dev_bradavio_brewersbook_netlib_RecipeLib_getURL(JNIEnv *env, jobject self)
{
    return setting(env, "core.lib.url", "CORE_LIB_URL", CLOSED_PORT);
}

JNIEXPORT jstring JNICALL Java_dev_bradavio_brewersbook_bill_Bill_getURL(JNIEnv *env, jobject self)
{
    return setting(env, "core.bill.url", "CORE_BILL_URL", CLOSED_PORT);
}

/* Nothing to set up beyond checking that a context was handed in: 0 ready, -1 without one. */
JNIEXPORT jint JNICALL Java_dev_bradavio_brewersbook_recipe_1list_RecipeListActivity_coreInit(JNIEnv *env, jobject self, jobject context)
{
    return context != NULL ? 0 : -1;
}

/*
 * Extract and gravity. A solution holding c kg of extract per litre has SG = 1 + 0.386 c, so its
 * strength in degrees Plato is 100 c / (1 + 0.386 c), and P degrees Plato hold
 * c = P / (100 - 0.386 P) kg per litre.
 */

/* kg of extract dissolved in litres of wort -> degrees Plato */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_OG(JNIEnv *env, jclass cls, jdouble kg, jdouble litres)
{
    if (litres <= 0) {
        return 0;
    }
    double c = kg / litres;
    return 100.0 * c / (1.0 + 0.386 * c);
}

/* degrees Plato and litres -> grams of extract in that volume */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_shr(JNIEnv *env, jclass cls, jdouble plato, jdouble litres)
{
    return 1000.0 * litres * plato / (100.0 - 0.386 * plato);
}

/*
 * Yeast starter growth: billions of cells after the given hours in a starter of the given
 * gravity (degrees Plato). After a 3 hour lag the cells double every 4 hours at up to 10 P;
 * stronger worts slow the doubling in proportion. The caller caps the result by the sugar.
 */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_gr(JNIEnv *env, jclass cls, jdouble cells, jdouble plato, jint hours)
{
    const double lag = 3.0;
    double doubling = 4.0 * (plato > 10.0 ? plato / 10.0 : 1.0);
    if (cells <= 0 || plato <= 0 || hours <= lag) {
        return cells;
    }
    return cells * pow(2.0, (hours - lag) / doubling);
}

/* Density in g/l of lactic acid solutions by strength in percent (88 % -> 1206 g/l). */
static double lactic_density(int percent)
{
    return 1000.0 + 2.343 * percent;
}

/* Density in g/l of phosphoric acid solutions by strength in percent (10 % -> 1053, 85 % -> 1684 g/l). */
static double phosphoric_density(int percent)
{
    return 1000.0 + 4.9 * percent + 0.037 * percent * percent;
}

/* sparge lactic acid */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_SG_1L(JNIEnv *env, jclass cls, jint percent)
{
    return lactic_density(percent);
}

/* mash lactic acid */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_SG_1ML(JNIEnv *env, jclass cls, jint percent)
{
    return lactic_density(percent);
}

/* sparge phosphoric acid */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_SG_1PH(JNIEnv *env, jclass cls, jint percent)
{
    return phosphoric_density(percent);
}

/* mash phosphoric acid */
JNIEXPORT jdouble JNICALL Java_dev_bradavio_brewersbook_recipe_Recipe_SG_1MPH(JNIEnv *env, jclass cls, jint percent)
{
    return phosphoric_density(percent);
}

/*
 * PDF text blocks: the words are wrapped greedily into lines no wider than maxWidth (measured with
 * the Paint); currentLine holds the words of the line being filled. Each line takes the font's
 * height plus lineHeight. printBlock draws each line at x, the block's top at y; heighBlock only
 * measures. Both return the height of the block.
 */
static jint text_block(JNIEnv *env, jobject canvas, jobjectArray words, jobject currentLine, jobject paint,
                       jfloat x, jfloat y, jfloat maxWidth, jint lineHeight, int draw)
{
    jclass paintClass = (*env)->GetObjectClass(env, paint);
    jmethodID measureText = (*env)->GetMethodID(env, paintClass, "measureText", "(Ljava/lang/String;)F");
    jmethodID ascent = (*env)->GetMethodID(env, paintClass, "ascent", "()F");
    jmethodID descent = (*env)->GetMethodID(env, paintClass, "descent", "()F");
    jclass listClass = (*env)->GetObjectClass(env, currentLine);
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jmethodID clear = (*env)->GetMethodID(env, listClass, "clear", "()V");
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID join = (*env)->GetStaticMethodID(env, stringClass, "join",
                                               "(Ljava/lang/CharSequence;Ljava/lang/Iterable;)Ljava/lang/String;");
    jmethodID drawText = NULL;
    if (draw) {
        drawText = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, canvas), "drawText",
                                       "(Ljava/lang/String;FFLandroid/graphics/Paint;)V");
    }
    jstring space = (*env)->NewStringUTF(env, " ");
    float top = -(*env)->CallFloatMethod(env, paint, ascent);
    float fontHeight = top + (*env)->CallFloatMethod(env, paint, descent);
    if (fontHeight <= 0) {
        /* no font metrics: the text size stands for the line */
        jmethodID getTextSize = (*env)->GetMethodID(env, paintClass, "getTextSize", "()F");
        fontHeight = (*env)->CallFloatMethod(env, paint, getTextSize);
        top = fontHeight;
    }
    int step = (int) ceilf(fontHeight) + lineHeight;
    int height = 0;
    jsize count = (*env)->GetArrayLength(env, words);

    for (jsize i = 0; i <= count; i++) {
        jobject word = i < count ? (*env)->GetObjectArrayElement(env, words, i) : NULL;
        int flush = 0;
        if (word != NULL) {
            (*env)->CallBooleanMethod(env, currentLine, add, word);
            jstring line = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, join, space, currentLine);
            float width = (*env)->CallFloatMethod(env, paint, measureText, line);
            jint words_in_line = (*env)->CallIntMethod(env, currentLine, size);
            if (width > maxWidth && words_in_line > 1) {
                /* the word does not fit: take it back, end the line, start the next with it */
                jmethodID removeAt = (*env)->GetMethodID(env, listClass, "remove", "(I)Ljava/lang/Object;");
                (*env)->CallObjectMethod(env, currentLine, removeAt, words_in_line - 1);
                flush = 1;
            }
        } else if ((*env)->CallIntMethod(env, currentLine, size) > 0) {
            flush = 1;
        }
        if (flush) {
            if (draw) {
                jstring line = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, join, space, currentLine);
                (*env)->CallVoidMethod(env, canvas, drawText, line, x, y + height + top, paint);
            }
            height += step;
            (*env)->CallVoidMethod(env, currentLine, clear);
            if (word != NULL) {
                (*env)->CallBooleanMethod(env, currentLine, add, word);
            }
        }
        if ((*env)->ExceptionCheck(env)) {
            return height;
        }
    }
    return height;
}

JNIEXPORT jint JNICALL Java_dev_bradavio_brewersbook_pdf_PDFHelper_heighBlock(JNIEnv *env, jobject self, jobject canvas,
        jobjectArray words, jobject currentLine, jobject paint, jfloat x, jfloat y, jfloat maxWidth, jint lineHeight)
{
    return text_block(env, canvas, words, currentLine, paint, x, y, maxWidth, lineHeight, 0);
}

JNIEXPORT jint JNICALL Java_dev_bradavio_brewersbook_pdf_PDFHelper_printBlock(JNIEnv *env, jobject self, jobject canvas,
        jobjectArray words, jobject currentLine, jobject paint, jfloat x, jfloat y, jfloat maxWidth, jint lineHeight)
{
    return text_block(env, canvas, words, currentLine, paint, x, y, maxWidth, lineHeight, 1);
}
