/*
 * Stand-in for the native document engine ("hancomofficeengine"), which can't be had.
 * It renders nothing: everything it reports is computed from the file it is given.
 *
 * What it does:
 *  - open() reads the whole file into memory and checks it: an OLE2 compound file holding
 *    the signature "HWP Document File"; the properties word 36 bytes after the signature's
 *    start, bit 1 (value 2), marks a password-protected document.
 *  - Every 4096 bytes of the file make one page (at least one page). Pages are A4
 *    (210 x 297 mm) at the dpi passed to open(), stacked vertically with no gap:
 *        page width  = 210 / 25.4 * dpiX * scale
 *        page height = 297 / 25.4 * dpiY * scale
 *        page i top  = i * page height
 *    (each rounded to the nearest pixel; the content is one page wide and
 *    paginatedCount pages tall).
 *  - Scrolling, zooming, position and current page (0-based) are kept per instance.
 *  - find() searches the file's bytes for the text as UTF-16LE and moves the viewport to
 *    the page holding the match (page = offset / 4096).
 *  - The draw calls paint the target white through its Java methods.
 */

#include <jni.h>

#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Result codes, as in LordedorOfficeEngine.java. */
#define E_NO_ERROR 0
#define E_UNKNOWN 1
#define E_FILE_NOT_FOUND 2
#define E_FILE_IO 3
#define E_UNKNOWN_FORMAT 4
#define E_NEED_PASSWORD 11
#define E_HWPML_IS_NOT_SUPPORTED 12

#define PAGE_BYTES 4096
#define A4_WIDTH_MM 210.0
#define A4_HEIGHT_MM 297.0
#define MM_PER_INCH 25.4
#define WHITE ((jint)0xFFFFFFFF)

static const unsigned char OLE2_MAGIC[8] = {0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1};
static const char HWP_SIGNATURE[] = "HWP Document File";
#define PROPERTIES_OFFSET 36
#define PROPERTY_PASSWORD 0x2u

typedef struct {
    /* open document */
    int isOpen;
    unsigned char *data;
    size_t size;
    int pages;    /* total number of pages */
    int laidOut;  /* pages laid out so far (paginateTo); never shrinks */
    int dpiX, dpiY;

    /* view */
    double scale;
    int viewWidth, viewHeight;
    int scrollX, scrollY;

    /* search: offset of the last match, or none */
    int hasMatch;
    size_t match;
} Engine;

/* ------------------------------------------------------------------------------------------ */
/* instance state                                                                             */

static jfieldID engineField(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mNativeEngine", "J");
    (*env)->DeleteLocalRef(env, cls);
    return fid;
}

/* Set by onCreate (the constructor) and cleared by onDestroy, after which the view drops it. */
static Engine *getEngine(JNIEnv *env, jobject thiz)
{
    return (Engine *)(intptr_t)(*env)->GetLongField(env, thiz, engineField(env, thiz));
}

static void setEngine(JNIEnv *env, jobject thiz, Engine *eng)
{
    (*env)->SetLongField(env, thiz, engineField(env, thiz), (jlong)(intptr_t)eng);
}

/* The engine state if a document is open, else NULL. */
static Engine *openEngine(JNIEnv *env, jobject thiz)
{
    Engine *eng = getEngine(env, thiz);
    return (eng != NULL && eng->isOpen) ? eng : NULL;
}

static void closeDocument(Engine *eng)
{
    free(eng->data);
    eng->data = NULL;
    eng->size = 0;
    eng->isOpen = 0;
    eng->pages = 0;
    eng->laidOut = 0;
    eng->scrollX = 0;
    eng->scrollY = 0;
    eng->hasMatch = 0;
    eng->match = 0;
}

/* ------------------------------------------------------------------------------------------ */
/* geometry                                                                                   */

static int roundToInt(double v)
{
    return v >= 0 ? (int)(v + 0.5) : -(int)(-v + 0.5);
}

/* Unrounded page size in pixels at the current scale. */
static double pageWidthF(const Engine *eng)
{
    return A4_WIDTH_MM / MM_PER_INCH * eng->dpiX * eng->scale;
}

static double pageHeightF(const Engine *eng)
{
    return A4_HEIGHT_MM / MM_PER_INCH * eng->dpiY * eng->scale;
}

static int pageTop(const Engine *eng, int page)
{
    return roundToInt(page * pageHeightF(eng));
}

static int contentWidth(const Engine *eng)
{
    return eng->isOpen ? roundToInt(pageWidthF(eng)) : 0;
}

static int contentHeight(const Engine *eng)
{
    return eng->isOpen ? pageTop(eng, eng->laidOut) : 0;
}

static int maxScrollX(const Engine *eng)
{
    int m = contentWidth(eng) - eng->viewWidth;
    return m > 0 ? m : 0;
}

static int maxScrollY(const Engine *eng)
{
    int m = contentHeight(eng) - eng->viewHeight;
    return m > 0 ? m : 0;
}

static int clampInt(int v, int lo, int hi)
{
    if (v < lo)
        return lo;
    if (v > hi)
        return hi;
    return v;
}

static void clampScroll(Engine *eng)
{
    eng->scrollX = clampInt(eng->scrollX, 0, maxScrollX(eng));
    eng->scrollY = clampInt(eng->scrollY, 0, maxScrollY(eng));
}

/* Lays out pages up to and including the given 0-based page. */
static void layOutThrough(Engine *eng, int page)
{
    int want = page + 1;
    if (want > eng->pages)
        want = eng->pages;
    if (want > eng->laidOut)
        eng->laidOut = want;
}

/* Moves the viewport's top to the top of the given 0-based page (clamped to the content). */
static void goToPage(Engine *eng, int page)
{
    layOutThrough(eng, page);
    eng->scrollY = pageTop(eng, page);
    clampScroll(eng);
}

/* The 0-based page at the viewport's top. */
static int currentPage(const Engine *eng)
{
    double h = pageHeightF(eng);
    int last = eng->laidOut > 0 ? eng->laidOut - 1 : 0;
    int page = clampInt((int)(eng->scrollY / h), 0, last);
    /* settle rounding at page boundaries against the rounded page tops */
    while (page < last && pageTop(eng, page + 1) <= eng->scrollY)
        page++;
    while (page > 0 && pageTop(eng, page) > eng->scrollY)
        page--;
    return page;
}

/* ------------------------------------------------------------------------------------------ */
/* file checks                                                                                */

static const unsigned char *findBytes(const unsigned char *hay, size_t hayLen,
                                      const unsigned char *needle, size_t needleLen)
{
    size_t i;
    for (i = 0; i + needleLen <= hayLen; i++) {
        if (hay[i] == needle[0] && memcmp(hay + i, needle, needleLen) == 0)
            return hay + i;
    }
    return NULL;
}

/* Reads the whole file. Returns E_NO_ERROR, E_FILE_NOT_FOUND, E_FILE_IO or E_UNKNOWN. */
static int readFile(const char *path, unsigned char **outData, size_t *outSize)
{
    FILE *f;
    unsigned char *buf = NULL;
    size_t cap = 0, len = 0;
    int err;

    *outData = NULL;
    *outSize = 0;
    errno = 0;
    f = fopen(path, "rb");
    if (f == NULL) {
        err = errno;
        return (err == ENOENT || err == ENOTDIR) ? E_FILE_NOT_FOUND : E_FILE_IO;
    }
    for (;;) {
        size_t n;
        if (len == cap) {
            size_t newCap = cap ? cap * 2 : 65536;
            unsigned char *p = (unsigned char *)realloc(buf, newCap);
            if (p == NULL) {
                free(buf);
                fclose(f);
                return E_UNKNOWN;
            }
            buf = p;
            cap = newCap;
        }
        n = fread(buf + len, 1, cap - len, f);
        len += n;
        if (n == 0) {
            if (ferror(f)) { /* e.g. a directory */
                free(buf);
                fclose(f);
                return E_FILE_IO;
            }
            break; /* end of file */
        }
    }
    fclose(f);
    *outData = buf;
    *outSize = len;
    return E_NO_ERROR;
}

/* Checks the file's bytes. Returns E_NO_ERROR or the error code for open(). */
static int checkDocument(const unsigned char *data, size_t size, int havePassword)
{
    const unsigned char *p = data;
    size_t n = size;
    const unsigned char *sig;
    size_t sigPos;
    uint32_t props = 0;

    /* HWPML is XML text (a UTF-8 byte order mark is allowed before it). */
    if (n >= 3 && p[0] == 0xEF && p[1] == 0xBB && p[2] == 0xBF) {
        p += 3;
        n -= 3;
    }
    if (n >= 5 && memcmp(p, "<?xml", 5) == 0)
        return E_HWPML_IS_NOT_SUPPORTED;

    if (size < sizeof OLE2_MAGIC || memcmp(data, OLE2_MAGIC, sizeof OLE2_MAGIC) != 0)
        return E_UNKNOWN_FORMAT;

    sig = findBytes(data, size, (const unsigned char *)HWP_SIGNATURE, sizeof HWP_SIGNATURE - 1);
    if (sig == NULL)
        return E_UNKNOWN_FORMAT;

    /* The properties word; a file cut off before it counts as having no properties set. */
    sigPos = (size_t)(sig - data);
    if (sigPos + PROPERTIES_OFFSET + 4 <= size) {
        const unsigned char *w = data + sigPos + PROPERTIES_OFFSET;
        props = (uint32_t)w[0] | ((uint32_t)w[1] << 8) | ((uint32_t)w[2] << 16) |
                ((uint32_t)w[3] << 24);
    }
    if ((props & PROPERTY_PASSWORD) && !havePassword)
        return E_NEED_PASSWORD;

    return E_NO_ERROR;
}

/* ------------------------------------------------------------------------------------------ */
/* search                                                                                     */

static unsigned int asciiLower(unsigned int c)
{
    return (c >= 'A' && c <= 'Z') ? c + ('a' - 'A') : c;
}

/* Whether the text s (n units) is at data[pos] as UTF-16LE; ignoreCase folds ASCII letters. */
static int matchesAt(const unsigned char *data, size_t pos, const jchar *s, size_t n,
                     int ignoreCase)
{
    size_t k;
    for (k = 0; k < n; k++) {
        unsigned int d = data[pos + 2 * k] | (unsigned int)data[pos + 2 * k + 1] << 8;
        if (ignoreCase ? asciiLower(d) != asciiLower(s[k]) : d != s[k])
            return 0;
    }
    return 1;
}

/* First match at or after `from`. */
static int searchForward(const Engine *eng, const jchar *s, size_t n, int ignoreCase,
                         size_t from, size_t *found)
{
    size_t pos;
    for (pos = from; pos + 2 * n <= eng->size; pos++) {
        if (matchesAt(eng->data, pos, s, n, ignoreCase)) {
            *found = pos;
            return 1;
        }
    }
    return 0;
}

/* Last match starting at or before `upTo`. */
static int searchBackward(const Engine *eng, const jchar *s, size_t n, int ignoreCase,
                          size_t upTo, size_t *found)
{
    size_t pos;
    if (2 * n > eng->size)
        return 0;
    pos = eng->size - 2 * n;
    if (upTo < pos)
        pos = upTo;
    for (;;) {
        if (matchesAt(eng->data, pos, s, n, ignoreCase)) {
            *found = pos;
            return 1;
        }
        if (pos == 0)
            return 0;
        pos--;
    }
}

/* ------------------------------------------------------------------------------------------ */
/* drawing                                                                                    */

/* Calls target.<method>(0xFFFFFFFF) (a void method taking an int). */
static jint paintWhite(JNIEnv *env, jobject target, const char *method)
{
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID mid = (*env)->GetMethodID(env, cls, method, "(I)V");
    (*env)->DeleteLocalRef(env, cls);
    (*env)->CallVoidMethod(env, target, mid, WHITE);
    return E_NO_ERROR;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI: lifecycle                                                                             */

#define FN(name) Java_com_lordedor_office_LordedorOfficeEngine_##name

JNIEXPORT void JNICALL FN(loadJni)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT void JNICALL FN(onStart)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT void JNICALL FN(onFinish)(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT void JNICALL FN(onCreate)(JNIEnv *env, jobject thiz)
{
    Engine *eng = (Engine *)calloc(1, sizeof *eng);
    eng->scale = 1.0;
    setEngine(env, thiz, eng);
}

JNIEXPORT void JNICALL FN(onDestroy)(JNIEnv *env, jobject thiz)
{
    Engine *eng = getEngine(env, thiz);
    closeDocument(eng);
    free(eng);
    setEngine(env, thiz, NULL);
}

/* ------------------------------------------------------------------------------------------ */
/* JNI: document                                                                              */

JNIEXPORT jint JNICALL FN(open)(JNIEnv *env, jobject thiz, jstring path, jstring password,
                                jint dpiX, jint dpiY)
{
    Engine *eng = getEngine(env, thiz);
    const char *cpath;
    unsigned char *data;
    size_t size;
    int havePassword, rc;

    closeDocument(eng);
    if (path == NULL) /* the viewer's path stays null when it could not read the intent's uri */
        return E_FILE_NOT_FOUND;

    cpath = (*env)->GetStringUTFChars(env, path, NULL);
    rc = readFile(cpath, &data, &size);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (rc != E_NO_ERROR)
        return rc;

    havePassword = password != NULL && (*env)->GetStringLength(env, password) > 0;
    rc = checkDocument(data, size, havePassword);
    if (rc != E_NO_ERROR) {
        free(data);
        return rc;
    }

    eng->data = data;
    eng->size = size;
    eng->isOpen = 1;
    eng->pages = size == 0 ? 1 : (int)((size - 1) / PAGE_BYTES + 1);
    eng->laidOut = 0;
    eng->dpiX = dpiX;
    eng->dpiY = dpiY;
    return E_NO_ERROR;
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jobject thiz)
{
    closeDocument(getEngine(env, thiz));
    return E_NO_ERROR;
}

/* The options change nothing that the stand-in computes. */
JNIEXPORT jint JNICALL FN(setOption)(JNIEnv *env, jobject thiz, jint id, jint value)
{
    (void)env;
    (void)thiz;
    (void)id;
    (void)value;
    return E_NO_ERROR;
}

JNIEXPORT jboolean JNICALL FN(paginateTo)(JNIEnv *env, jobject thiz, jint page)
{
    Engine *eng = openEngine(env, thiz);
    if (eng == NULL)
        return JNI_FALSE;
    layOutThrough(eng, page - 1);
    return eng->laidOut < eng->pages ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(getPaginatedCount)(JNIEnv *env, jobject thiz)
{
    Engine *eng = openEngine(env, thiz);
    return eng != NULL ? eng->laidOut : 0;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI: view                                                                                  */

JNIEXPORT jint JNICALL FN(setGeometry)(JNIEnv *env, jobject thiz, jint top, jint left,
                                       jint right, jint bottom)
{
    Engine *eng = getEngine(env, thiz);
    eng->viewWidth = right - left;
    eng->viewHeight = bottom - top;
    clampScroll(eng);
    return E_NO_ERROR;
}

JNIEXPORT jfloat JNICALL FN(getScale)(JNIEnv *env, jobject thiz)
{
    return (jfloat)getEngine(env, thiz)->scale;
}

JNIEXPORT jint JNICALL FN(zoom)(JNIEnv *env, jobject thiz, jfloat factor, jint cx, jint cy)
{
    Engine *eng = getEngine(env, thiz);
    double oldScale = eng->scale, newScale = oldScale * factor, docX, docY;
    /* keep the document point under (cx, cy) in place */
    docX = ((double)eng->scrollX + cx) / oldScale;
    docY = ((double)eng->scrollY + cy) / oldScale;
    eng->scale = newScale;
    eng->scrollX = roundToInt(docX * newScale - cx);
    eng->scrollY = roundToInt(docY * newScale - cy);
    clampScroll(eng);
    return E_NO_ERROR;
}

JNIEXPORT jint JNICALL FN(scroll)(JNIEnv *env, jobject thiz, jint dx, jint dy)
{
    Engine *eng = getEngine(env, thiz);
    eng->scrollX = clampInt(eng->scrollX + dx, 0, maxScrollX(eng));
    eng->scrollY = clampInt(eng->scrollY + dy, 0, maxScrollY(eng));
    return E_NO_ERROR;
}

JNIEXPORT jint JNICALL FN(setPosition)(JNIEnv *env, jobject thiz, jfloat pos)
{
    Engine *eng = getEngine(env, thiz);
    eng->scrollY = roundToInt((double)pos * maxScrollY(eng));
    return E_NO_ERROR;
}

JNIEXPORT jfloat JNICALL FN(getPosition)(JNIEnv *env, jobject thiz)
{
    Engine *eng = getEngine(env, thiz);
    int range = contentHeight(eng) - eng->viewHeight;
    return (jfloat)((double)eng->scrollY / (range > 1 ? range : 1));
}

JNIEXPORT jint JNICALL FN(getScrollX)(JNIEnv *env, jobject thiz)
{
    return getEngine(env, thiz)->scrollX;
}

JNIEXPORT jint JNICALL FN(getScrollY)(JNIEnv *env, jobject thiz)
{
    return getEngine(env, thiz)->scrollY;
}

JNIEXPORT jint JNICALL FN(getScrollWidth)(JNIEnv *env, jobject thiz)
{
    return contentWidth(getEngine(env, thiz));
}

JNIEXPORT jint JNICALL FN(getScrollHeight)(JNIEnv *env, jobject thiz)
{
    return contentHeight(getEngine(env, thiz));
}

/* 0-based: the viewer shows getCurrentPage() + 1 and stores it for setCurrentPage(). */
JNIEXPORT jint JNICALL FN(getCurrentPage)(JNIEnv *env, jobject thiz)
{
    Engine *eng = openEngine(env, thiz);
    return eng != NULL ? currentPage(eng) : 0;
}

/* 0-based; a page past the end shows the end of the content. */
JNIEXPORT jint JNICALL FN(setCurrentPage)(JNIEnv *env, jobject thiz, jint page)
{
    Engine *eng = openEngine(env, thiz);
    if (eng != NULL)
        goToPage(eng, page);
    return E_NO_ERROR;
}

JNIEXPORT jint JNICALL FN(getPageWidth)(JNIEnv *env, jobject thiz, jint page)
{
    (void)page; /* all pages are A4 */
    return roundToInt(pageWidthF(getEngine(env, thiz)));
}

JNIEXPORT jint JNICALL FN(getPageHeight)(JNIEnv *env, jobject thiz, jint page)
{
    (void)page; /* all pages are A4 */
    return roundToInt(pageHeightF(getEngine(env, thiz)));
}

/* ------------------------------------------------------------------------------------------ */
/* JNI: search                                                                                */

/*
 * The Java declaration names the flags (matchCase, wrapSearch, forwardSearch), but the only
 * caller, LordedorOfficeEngineView.find(keyword, backward, caseSensitive, adjustCaret), passes
 * them through in that order, and the activity's findPrev() passes (s, true, false, true) while
 * findNext() passes (s, false, false, true). So they mean (backward, caseSensitive, adjustCaret);
 * adjustCaret has no meaning here. No wrap-around: past the last match the search fails.
 */
JNIEXPORT jboolean JNICALL FN(find)(JNIEnv *env, jobject thiz, jstring text, jboolean backward,
                                    jboolean caseSensitive, jboolean adjustCaret)
{
    Engine *eng = openEngine(env, thiz);
    const jchar *chars;
    size_t n, pos;
    int found = 0;

    (void)adjustCaret;
    if (eng == NULL)
        return JNI_FALSE;
    n = (size_t)(*env)->GetStringLength(env, text);
    chars = (*env)->GetStringChars(env, text, NULL);
    if (!backward)
        found = searchForward(eng, chars, n, !caseSensitive, eng->hasMatch ? eng->match + 1 : 0,
                              &pos);
    else if (!eng->hasMatch || eng->match > 0) /* nothing before the first byte */
        found = searchBackward(eng, chars, n, !caseSensitive,
                               eng->hasMatch ? eng->match - 1 : eng->size, &pos);
    (*env)->ReleaseStringChars(env, text, chars);

    if (!found)
        return JNI_FALSE;
    eng->hasMatch = 1;
    eng->match = pos;
    goToPage(eng, (int)(pos / PAGE_BYTES));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(findCancel)(JNIEnv *env, jobject thiz)
{
    Engine *eng = getEngine(env, thiz);
    eng->hasMatch = 0;
    eng->match = 0;
    return JNI_TRUE;
}

/* There is no caret to move. */
JNIEXPORT jboolean JNICALL FN(moveCaretPos)(JNIEnv *env, jobject thiz, jboolean isNext)
{
    (void)env;
    (void)thiz;
    (void)isNext;
    return JNI_FALSE;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI: drawing (before open these do nothing and return 0)                                  */

JNIEXPORT jint JNICALL FN(draw)(JNIEnv *env, jobject thiz, jobject canvas, jint left, jint top,
                                jint right, jint bottom)
{
    (void)left;
    (void)top;
    (void)right;
    (void)bottom;
    if (openEngine(env, thiz) == NULL)
        return E_NO_ERROR;
    return paintWhite(env, canvas, "drawColor");
}

JNIEXPORT jint JNICALL FN(drawBitmap)(JNIEnv *env, jobject thiz, jobject bitmap, jint left,
                                      jint top, jint right, jint bottom)
{
    (void)left;
    (void)top;
    (void)right;
    (void)bottom;
    if (openEngine(env, thiz) == NULL)
        return E_NO_ERROR;
    return paintWhite(env, bitmap, "eraseColor");
}

JNIEXPORT jint JNICALL FN(drawPreviewPage)(JNIEnv *env, jobject thiz, jobject canvas, jint index,
                                           jint left, jint top, jint right, jint bottom)
{
    (void)index; /* every page is painted alike */
    return FN(draw)(env, thiz, canvas, left, top, right, bottom);
}

JNIEXPORT jint JNICALL FN(drawPreviewPageBitmap)(JNIEnv *env, jobject thiz, jobject bitmap,
                                                 jint index, jint left, jint top, jint right,
                                                 jint bottom)
{
    (void)index; /* every page is painted alike */
    return FN(drawBitmap)(env, thiz, bitmap, left, top, right, bottom);
}
