/*
 * Stand-in for the player's library nx10_msjava (the renderer and host program, which is not rebuilt
 * here): a plain JNI library that serves the native methods of the Java classes, keeping one small
 * world in memory so that what the Java code sends can be read back. See shared/standin.md.
 */
#include <jni.h>
#include <ctype.h>
#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

/* Field types, numbered as EventIn.getType and EventOut.getType return them */
static const char *TYPES[] = { "", "SFBool", "SFImage", "SFTime", "SFColor", "MFColor", "SFFloat",
  "MFFloat", "SFInt32", "MFInt32", "SFNode", "MFNode", "SFRotation", "MFRotation", "SFString",
  "MFString", "SFVec2f", "MFVec2f", "SFVec3f", "MFVec3f" };
/* Numbers per element of each type */
static const int WIDTH[] = { 1, 1, 1, 1, 3, 3, 1, 1, 1, 1, 1, 1, 4, 4, 1, 1, 2, 2, 3, 3 };
enum { SFBOOL = 1, SFIMAGE = 2, SFTIME = 3, SFINT32 = 8, MFINT32 = 9, SFNODE = 10, MFNODE = 11,
  SFSTRING = 14, MFSTRING = 15, NTYPES = 20 };
#define IS_MF(t) ((t) >= 5 && (t) % 2)
#define IS_STR(t) ((t) == SFSTRING || (t) == MFSTRING)
#define IS_NODE(t) ((t) == SFNODE || (t) == MFNODE)

static const char *KINDS[] = { "field", "eventIn", "eventOut", "exposedField" };
enum { FIELD = 1, EVENTIN = 2, EVENTOUT = 4, EXPOSED = 8, IN = EVENTIN | EXPOSED, OUT = EVENTOUT | EXPOSED };

/* One number, boolean or node number (0 is NULL), or one string */
typedef union { double d; char *s; } Atom;

typedef struct {
  char *name;
  int type, kind;   /* kind: one of FIELD .. EXPOSED */
  int n;            /* atoms held: elements times WIDTH, or width, height, components and pixels */
  Atom *a;
} Field;

typedef struct {
  char *def, *type, *url;   /* url: the class file of a Script node */
  int nfields;
  Field *fields;
  jobject script;           /* its loaded Script, a global reference */
} Node;

typedef struct { int from, ffield, to, tfield; unsigned stamp; } Route;

/* An advised observer: through its EventOut object, or through the lookup index of fireObserver */
typedef struct { int node, field, index; jobject eventOut, observer, data; } Observer;

/* What the stand-in hands out and must know again: a script or class loader stands for a node
   (field -1), a vrml.Field object for a field of it */
typedef struct { jobject obj; int node, field; } Handed;

/* Node numbers are indexes into nodes plus one */
static Node *nodes;
static int nnodes;
static int *world, nworld;
static char *worldURL;
static Route *routes;
static int nroutes;
static Observer *observers;
static int nobservers;
static Handed *handed;
static int nhanded;

/* Appends a zeroed slot to the array a of n elements and returns it */
#define GROW(a, n) (a = realloc(a, ((n) + 1) * sizeof *(a)), memset(&(a)[n], 0, sizeof *(a)), &(a)[(n)++])
#define FIELD_AT(n, i) (&nodes[(n) - 1].fields[i])
#define CLS(name) (*e)->FindClass(e, name)

static void throw(JNIEnv *e, const char *cls, const char *fmt, ...)
{
  char msg[512];
  va_list v;
  va_start(v, fmt);
  vsnprintf(msg, sizeof msg, fmt, v);
  va_end(v);
  (*e)->ThrowNew(e, CLS(cls), msg);
}

/* Prints and clears what a call into Java threw, so that the player goes on */
static void report(JNIEnv *e)
{
  if ((*e)->ExceptionCheck(e))
    (*e)->ExceptionDescribe(e);
}

/* A malloc'd copy of a Java string, NULL for null */
static char *utf(JNIEnv *e, jstring s)
{
  if (!s)
    return NULL;
  const char *c = (*e)->GetStringUTFChars(e, s, NULL);
  char *copy = strdup(c);
  (*e)->ReleaseStringUTFChars(e, s, c);
  return copy;
}

static jstring jstr(JNIEnv *e, const char *s)
{
  return (*e)->NewStringUTF(e, s);
}

static void print(JNIEnv *e, const char *text)
{
  jclass sys = CLS("java/lang/System");
  jobject out = (*e)->GetStaticObjectField(e, sys,
      (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
  (*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, CLS("java/io/PrintStream"), "println",
      "(Ljava/lang/String;)V"), jstr(e, text));
}

/* The setting vrml.browser: 'n' for netscape, 'i' for ie, 0 otherwise */
static int setting(JNIEnv *e)
{
  jclass sys = CLS("java/lang/System");
  char *s = utf(e, (*e)->CallStaticObjectMethod(e, sys, (*e)->GetStaticMethodID(e, sys,
      "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), jstr(e, "vrml.browser")));
  int r = !s ? 0 : !strcmp(s, "netscape") ? 'n' : !strcmp(s, "ie") ? 'i' : 0;
  free(s);
  return r;
}

static jobject call(JNIEnv *e, jobject o, const char *name, const char *sig)
{
  return (*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig));
}

/*
 * Reads spec, resolved against base (NULL for none), through java.net.URL. Returns the bytes,
 * NUL-ended, with their count in *len and the URL in *url, or NULL when it can't be read.
 */
static char *read_url(JNIEnv *e, const char *base, const char *spec, int *len, char **url)
{
  jclass U = CLS("java/net/URL");
  jobject b = NULL, u, in;
  jbyteArray bytes;
  char *data = NULL;
  int failed;
  if (base)
    b = (*e)->NewObject(e, U, (*e)->GetMethodID(e, U, "<init>", "(Ljava/lang/String;)V"), jstr(e, base));
  if ((*e)->ExceptionCheck(e))
    goto done;
  u = (*e)->NewObject(e, U, (*e)->GetMethodID(e, U, "<init>", "(Ljava/net/URL;Ljava/lang/String;)V"),
      b, jstr(e, spec));
  if ((*e)->ExceptionCheck(e))
    goto done;
  in = call(e, u, "openStream", "()Ljava/io/InputStream;");
  if ((*e)->ExceptionCheck(e))
    goto done;
  bytes = call(e, in, "readAllBytes", "()[B");
  failed = (*e)->ExceptionCheck(e);
  (*e)->ExceptionClear(e);   /* the stream is closed whether or not the read failed */
  (*e)->CallVoidMethod(e, in, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, in), "close", "()V"));
  if (failed || (*e)->ExceptionCheck(e))
    goto done;
  *len = (*e)->GetArrayLength(e, bytes);
  data = malloc(*len + 1);
  (*e)->GetByteArrayRegion(e, bytes, 0, *len, (jbyte *) data);
  data[*len] = 0;
  if (url)
    *url = utf(e, call(e, u, "toString", "()Ljava/lang/String;"));
done:
  (*e)->ExceptionClear(e);
  return data;
}

/* The folder of url, a file: one written file:///dir/ as the class loaders expect; NULL for NULL */
static char *base_dir(const char *url)
{
  if (!url)
    return NULL;
  const char *slash = strrchr(url, '/');
  int n = slash ? slash - url + 1 : 0, extra = !strncmp(url, "file:/", 6) && strncmp(url, "file://", 7);
  char *dir = malloc(n + 3);
  if (extra)
    sprintf(dir, "file://%.*s", n - 5, url + 5);
  else
    sprintf(dir, "%.*s", n, url);
  return dir;
}

/* The String field name of o, as a malloc'd copy */
static char *string_field(JNIEnv *e, jobject o, const char *name)
{
  return utf(e, (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), name,
      "Ljava/lang/String;")));
}

/* ---- The field store ---- */

/* Sets the number of atoms of f to n; new ones hold zero or "" */
static void resize(Field *f, int n)
{
  int i;
  for (i = n; IS_STR(f->type) && i < f->n; i++)
    free(f->a[i].s);
  f->a = realloc(f->a, (n ? n : 1) * sizeof *f->a);
  for (i = f->n; i < n; i++)
    if (IS_STR(f->type))
      f->a[i].s = strdup("");
    else
      f->a[i].d = 0;
  f->n = n;
}

/* Copies the n atoms a into f from atom off on */
static void assign(Field *f, int off, const Atom *a, int n)
{
  for (int i = 0; i < n; i++)
    if (IS_STR(f->type)) {
      char *s = strdup(a[i].s ? a[i].s : "");
      free(f->a[off + i].s);
      f->a[off + i].s = s;
    } else {
      f->a[off + i].d = a[i].d;
    }
}

static int find_field(int node, const char *name, int kinds)
{
  for (int i = 0; node && name && i < nodes[node - 1].nfields; i++)
    if ((1 << FIELD_AT(node, i)->kind & kinds) && !strcmp(FIELD_AT(node, i)->name, name))
      return i;
  return -1;
}

static Handed *handed_of(JNIEnv *e, jobject o)
{
  for (int i = 0; o && i < nhanded; i++)
    if ((*e)->IsSameObject(e, handed[i].obj, o))
      return &handed[i];
  return NULL;
}

static void hand(JNIEnv *e, jobject o, int node, int field)
{
  Handed *h = GROW(handed, nhanded);
  h->obj = (*e)->NewGlobalRef(e, o);
  h->node = node;
  h->field = field;
}

static jfieldID fid(JNIEnv *e, jclass c, const char *name, const char *sig)
{
  return (*e)->GetFieldID(e, c, name, sig);
}

/* The node that o stands for: a vrml.external.Node, or what the stand-in handed out; 0 for none */
static int node_of(JNIEnv *e, jobject o)
{
  jclass c = CLS("vrml/external/Node");
  Handed *h;
  long n = 0;
  if (o && (*e)->IsInstanceOf(e, o, c))
    n = (*e)->GetLongField(e, o, fid(e, c, "identifier", "J"));
  else if ((h = handed_of(e, o)))
    n = h->node;
  return n > 0 && n <= nnodes ? n : 0;
}

/*
 * The field that o stands for, an EventIn, EventOut or handed out vrml.Field, with its node in
 * *node; NULL with an IllegalArgumentException thrown when there is none.
 */
static Field *field_of(JNIEnv *e, jobject o, int *node)
{
  long n = 0, i = -1;
  Handed *h;
  jclass c = CLS("vrml/external/field/EventIn");
  if (o && !(*e)->IsInstanceOf(e, o, c))
    c = CLS("vrml/external/field/EventOut");
  if (o && (*e)->IsInstanceOf(e, o, c)) {
    n = (*e)->GetLongField(e, o, fid(e, c, "identifier", "J"));
    i = (*e)->GetLongField(e, o, fid(e, c, "fieldindex", "J"));
  } else if ((h = handed_of(e, o))) {
    n = h->node;
    i = h->field;
  }
  if (n < 1 || n > nnodes || i < 0 || i >= nodes[n - 1].nfields) {
    throw(e, "java/lang/IllegalArgumentException", "not a field of the world");
    return NULL;
  }
  if (node)
    *node = n;
  return FIELD_AT(n, i);
}

/* ---- A change of a field ---- */

static double now(void)
{
  struct timeval t;
  gettimeofday(&t, NULL);
  return t.tv_sec + t.tv_usec / 1e6;
}

static void script_call(JNIEnv *e, jobject script, const char *name)
{
  (*e)->CallVoidMethod(e, script, (*e)->GetMethodID(e, CLS("vrml/node/Script"), name, "()V"));
  report(e);
}

/* Observers, then routes (each at most once in the change stamp), then the node's script */
static void changed(JNIEnv *e, int node, int field, unsigned stamp)
{
  int i;
  for (i = 0; i < nobservers; i++) {
    Observer o = observers[i];
    if (o.node != node || o.field != field)
      continue;
    if (o.eventOut) {
      (*e)->CallVoidMethod(e, o.observer, (*e)->GetMethodID(e, CLS("vrml/external/field/EventOutObserver"),
          "callback", "(Lvrml/external/field/EventOut;DLjava/lang/Object;)V"), o.eventOut, now(), o.data);
    } else {
      jclass c = CLS("vrml/external/field/EventOut");
      (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "fireObserver", "(ID)V"),
          o.index, now());
    }
    report(e);
  }
  for (i = 0; i < nroutes; i++) {
    Route *r = &routes[i];
    if (r->from != node || r->ffield != field || r->stamp == stamp)
      continue;
    r->stamp = stamp;
    Field *from = FIELD_AT(node, field), *to = FIELD_AT(r->to, r->tfield);
    if (to != from) {
      resize(to, from->n);
      assign(to, 0, from->a, from->n);
    }
    changed(e, r->to, r->tfield, stamp);
  }
  if (nodes[node - 1].script && (1 << FIELD_AT(node, field)->kind & IN)) {
    jobject script = (*e)->NewLocalRef(e, nodes[node - 1].script);
    jclass ec = CLS("vrml/Event");
    jobjectArray events = (*e)->NewObjectArray(e, 1, ec, (*e)->NewObject(e, ec, (*e)->GetMethodID(e, ec, "<init>", "()V")));
    (*e)->CallVoidMethod(e, script, (*e)->GetMethodID(e, CLS("vrml/node/Script"), "processEvents",
        "(I[Lvrml/Event;)V"), 1, events);
    report(e);
    script_call(e, script, "eventsProcessed");
  }
}

static void change(JNIEnv *e, int node, int field)
{
  static unsigned stamp;
  changed(e, node, field, ++stamp);
}

/* Index ALL: a for the whole value; else a for element index, which may lie past the end */
#define ALL INT_MIN

static void store(JNIEnv *e, int node, int field, int index, const Atom *a, int n)
{
  Field *f = FIELD_AT(node, field);
  int off = 0;
  if (index == ALL) {
    resize(f, n);
  } else if (index < 0) {
    throw(e, "java/lang/IllegalArgumentException", "index %d", index);
    return;
  } else {
    off = index * WIDTH[f->type];
    if (off + n > f->n)
      resize(f, off + n);
  }
  assign(f, off, a, n);
  change(e, node, field);
}

static void put(JNIEnv *e, jobject o, int index, const Atom *a, int n)
{
  int node;
  Field *f = field_of(e, o, &node);
  if (f)
    store(e, node, f - nodes[node - 1].fields, index, a, n);
}

/* The atoms of the whole value (ALL) or of element index, their count in *n; NULL if none */
static Atom *get(JNIEnv *e, jobject o, int index, int *n)
{
  Field *f = field_of(e, o, NULL);
  if (!f)
    return NULL;
  if (index == ALL) {
    *n = f->n;
    return f->a;
  }
  *n = WIDTH[f->type];
  if (index < 0 || (index + 1) * *n > f->n) {
    throw(e, "java/lang/ArrayIndexOutOfBoundsException", "index %d", index);
    return NULL;
  }
  return f->a + index * *n;
}

/* ---- The world text ---- */

/*
 * The next token at *p, malloc'd: a word or number, a string without its quotes (*quoted set), "{"
 * or "}"; NULL at the end. [ ] and , only separate; # starts a comment.
 */
static char *token(const char **p, int *quoted)
{
  const char *s = *p, *end;
  for (;;) {
    while (*s && (isspace((unsigned char) *s) || strchr("[],", *s)))
      s++;
    if (*s != '#')
      break;
    while (*s && *s != '\n')
      s++;
  }
  *quoted = *s == '"';
  if (!*s)
    return NULL;
  if (*quoted)
    for (end = ++s; *end && *end != '"'; end++)
      end += end[0] == '\\' && end[1];
  else if (*s == '{' || *s == '}')
    end = s + 1;
  else
    for (end = s; *end && !isspace((unsigned char) *end) && !strchr("[]{},\"#", *end); end++)
      ;
  char *t = malloc(end - s + 1), *q = t;
  for (; s < end; s++)
    *q++ = *s == '\\' && *quoted && s + 1 < end ? *++s : *s;
  *q = 0;
  *p = *end == '"' ? end + 1 : end;
  return t;
}

static int lookup(const char **names, int n, const char *name)
{
  for (int i = 0; i < n; i++)
    if (name && !strcmp(names[i], name))
      return i;
  return -1;
}

/* Reads the value of f that follows at *p, if any */
static void read_value(const char **p, Field *f)
{
  Atom *a = NULL;
  int n = 0, count, quoted, i;
  for (;;) {
    const char *at = *p;
    char *t = token(p, &quoted);
    if (!t || (!quoted && strcmp(t, "TRUE") && strcmp(t, "FALSE") && strcmp(t, "NULL")
        && !strchr("0123456789+-.", t[0]))) {
      *p = at;
      free(t);
      break;
    }
    Atom *x = GROW(a, n);
    if (IS_STR(f->type)) {
      x->s = t;
    } else {
      x->d = !strcmp(t, "TRUE") ? 1 : strtod(t, NULL);
      free(t);
    }
  }
  if (f->type == SFIMAGE && n >= 3) {
    /* width height components, then one packed number a pixel, kept here as its bytes */
    int pixels = (int) a[0].d * (int) a[1].d, c = a[2].d;
    resize(f, 3 + pixels * c);
    for (i = 0; i < 3; i++)
      f->a[i].d = a[i].d;
    for (i = 0; i < pixels * c; i++)
      f->a[3 + i].d = i / c + 3 < n ? ((long) a[i / c + 3].d >> 8 * (c - 1 - i % c)) & 255 : 0;
  } else {
    count = IS_MF(f->type) ? n - n % WIDTH[f->type] : f->type == SFIMAGE ? 3 : WIDTH[f->type];
    resize(f, count);
    assign(f, 0, a, n < count ? n : count);
  }
  for (i = 0; IS_STR(f->type) && i < n; i++)
    free(a[i].s);
  free(a);
}

static int last_method = -1;   /* the LoadMethod of the last mainloadClass; a load of another drops its loader */

/* Script.mainloadClass with LoadMethod -1: the next load makes a new class loader */
static void drop_loader(JNIEnv *e)
{
  jclass c = CLS("vrml/node/Script");
  (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "mainloadClass",
      "(Ljava/lang/String;Ljava/lang/String;II)V"), NULL, NULL, 0, -1);
}

/* Loads the class that a Script node names from the folder base, as the setting says */
static void load_script(JNIEnv *e, int node, const char *base)
{
  jstring url = base ? jstr(e, base) : NULL;
  char *name = nodes[node - 1].url ? strdup(nodes[node - 1].url) : NULL, *ext;
  if (!name)
    return;
  if ((ext = strstr(name, ".class")) && !ext[6])
    *ext = 0;
  int mode = setting(e);
  if (mode == 'n') {
    jclass c = CLS("vrml/NSCosmoClassLoader");
    jobject loader = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    hand(e, loader, node, -1);
    (*e)->CallVoidMethod(e, loader, (*e)->GetMethodID(e, c, "setUrl", "(Ljava/lang/String;)V"), url);
    if (!(*e)->ExceptionCheck(e))
      (*e)->CallVoidMethod(e, loader, (*e)->GetMethodID(e, c, "startLoadClass", "(Ljava/lang/String;)V"),
          jstr(e, name));
  } else {
    jclass c = CLS("vrml/node/Script");
    jmethodID m = (*e)->GetStaticMethodID(e, c, "mainloadClass", "(Ljava/lang/String;Ljava/lang/String;II)V");
    int method = mode == 'i';
    if (method != last_method)
      drop_loader(e);
    last_method = method;
    (*e)->CallStaticVoidMethod(e, c, m, url, jstr(e, name), node, method);
  }
  report(e);
  free(name);
}

/*
 * Parses text into new nodes of the node table and returns their count, their numbers in *out;
 * -1 with an InvalidVrmlException thrown for bad text.
 */
static int parse(JNIEnv *e, const char *text, const char *base, int **out)
{
  const char *p = text;
  int count = 0, quoted, kind, type;
  char *t, *bad = NULL;
  *out = NULL;
  while ((t = token(&p, &quoted))) {
    Node *n = GROW(nodes, nnodes);
    if (!strcmp(t, "DEF")) {
      free(t);
      n->def = token(&p, &quoted);
      t = token(&p, &quoted);
    }
    n->type = t;
    t = token(&p, &quoted);
    if (!n->type || !t || strcmp(t, "{")) {
      bad = "missing {";
      break;
    }
    *GROW(*out, count) = nnodes;
    while (free(t), (t = token(&p, &quoted)) && strcmp(t, "}")) {
      if (!strcmp(n->type, "Script") && !strcmp(t, "url")) {
        free(n->url);
        n->url = token(&p, &quoted);
        continue;
      }
      if ((kind = lookup(KINDS, 4, t)) < 0) {
        bad = "unknown kind";
        break;
      }
      free(t);
      t = token(&p, &quoted);
      if ((type = lookup(TYPES, NTYPES, t)) < 1) {
        bad = "unknown field type";
        break;
      }
      Field *f = GROW(n->fields, n->nfields);
      f->kind = kind;
      f->type = type;
      f->name = token(&p, &quoted);
      read_value(&p, f);
    }
    if (bad || !t) {
      bad = bad ? bad : "missing }";
      break;
    }
    free(t);
  }
  if (bad) {
    throw(e, "vrml/external/exception/InvalidVrmlException", "%s%s%s", bad, t ? ": " : "", t ? t : "");
    free(t);
    return -1;
  }
  for (int i = 0; i < count; i++)
    load_script(e, (*out)[i], base);
  return count;
}

/* The world is now the count nodes ids; the scripts of nodes that leave it are shut down, and the
   class loaders start anew, so that the next world's classes may have the same names */
static void set_world(JNIEnv *e, const int *ids, int count)
{
  int *old = world, nold = nworld, i, k;
  world = malloc((count ? count : 1) * sizeof *world);
  memcpy(world, ids, count * sizeof *ids);
  nworld = count;
  for (i = 0; i < nold; i++) {
    for (k = 0; k < count && ids[k] != old[i]; k++)
      ;
    jobject script = nodes[old[i] - 1].script;
    if (k == count && script) {
      nodes[old[i] - 1].script = NULL;
      script_call(e, script, "shutdown");
      (*e)->DeleteGlobalRef(e, script);
    }
  }
  free(old);
  jclass c = CLS("vrml/NSCosmoClassLoader");
  (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "clearCaches", "()V"));
  report(e);
  drop_loader(e);
}

/* ---- vrml.external objects ---- */

/* A new object of class cname (a Node, EventIn or EventOut class) that stands for node and field */
static jobject make(JNIEnv *e, const char *cname, int node, int field)
{
  jclass c = CLS(cname);
  if (!c)
    return NULL;
  jobject o = (*e)->AllocObject(e, c);
  jclass base = CLS(field < 0 ? "vrml/external/Node" : "vrml/external/field/EventIn");
  if (field >= 0 && !(*e)->IsInstanceOf(e, o, base))
    base = CLS("vrml/external/field/EventOut");
  (*e)->SetLongField(e, o, fid(e, base, "identifier", "J"), node);
  (*e)->SetLongField(e, o, fid(e, base, "scene", "J"), 1);
  if (field >= 0) {
    (*e)->SetLongField(e, o, fid(e, base, "fieldindex", "J"), field);
    (*e)->SetIntField(e, o, fid(e, base, "type", "I"), FIELD_AT(node, field)->type);
  }
  return o;
}

static jobject make_node(JNIEnv *e, int node)
{
  return node ? make(e, "vrml/external/Node", node, -1) : NULL;
}

static jobjectArray node_array(JNIEnv *e, const Atom *a, const int *ids, int n)
{
  jobjectArray r = (*e)->NewObjectArray(e, n, CLS("vrml/external/Node"), NULL);
  for (int i = 0; i < n; i++) {
    jobject o = make_node(e, a ? (int) a[i].d : ids[i]);
    (*e)->SetObjectArrayElement(e, r, i, o);
    (*e)->DeleteLocalRef(e, o);
  }
  return r;
}

/* ---- vrml.cosmo.Browser ---- */

JNIEXPORT jstring JNICALL Java_vrml_cosmo_Browser_getName(JNIEnv *e, jclass c, jobject b)
{
  return jstr(e, "nx10_msjava stand-in");
}

JNIEXPORT jstring JNICALL Java_vrml_cosmo_Browser_getVersion(JNIEnv *e, jclass c, jobject b)
{
  char v[32];
  snprintf(v, sizeof v, "%ld", (long) (*e)->GetStaticLongField(e, c, (*e)->GetStaticFieldID(e, c, "version", "J")));
  return jstr(e, v);
}

JNIEXPORT jfloat JNICALL Java_vrml_cosmo_Browser_getCurrentSpeed(JNIEnv *e, jclass c, jobject b)
{
  return 0;
}

JNIEXPORT jfloat JNICALL Java_vrml_cosmo_Browser_getCurrentFrameRate(JNIEnv *e, jclass c, jobject b)
{
  return 0;
}

JNIEXPORT jstring JNICALL Java_vrml_cosmo_Browser_getWorldURL(JNIEnv *e, jclass c, jobject b)
{
  return jstr(e, worldURL ? worldURL : "");
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_replaceWorld(JNIEnv *e, jclass c, jobjectArray a, jobject b)
{
  int n = a ? (*e)->GetArrayLength(e, a) : 0, *ids = malloc((n ? n : 1) * sizeof *ids), count = 0;
  for (int i = 0; i < n; i++)
    if ((ids[count] = node_of(e, (*e)->GetObjectArrayElement(e, a, i))))
      count++;
  set_world(e, ids, count);
  free(ids);
}

/* Reads url[0] against the browser's baseUrl and parses it; -1 when it can't be read or parsed */
static int read_world(JNIEnv *e, jobjectArray url, jobject browser, int **ids, char **where)
{
  char *base = string_field(e, browser, "baseUrl"), *spec = NULL, *text = NULL, *dir;
  int len, count = -1;
  if (url && (*e)->GetArrayLength(e, url) > 0)
    spec = utf(e, (*e)->GetObjectArrayElement(e, url, 0));
  if (spec)
    text = read_url(e, base, spec, &len, where);
  if (!text) {
    char msg[1024];
    snprintf(msg, sizeof msg, "nx10_msjava stand-in: cannot read %s", spec ? spec : "null");
    print(e, msg);
  } else {
    dir = base_dir(*where);
    count = parse(e, text, dir, ids);
    free(dir);
  }
  free(base);
  free(spec);
  free(text);
  return count;
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_loadURL(JNIEnv *e, jclass c, jobjectArray url,
    jobjectArray param, jobject b)
{
  int *ids = NULL;
  char *where = NULL;
  int count = read_world(e, url, b, &ids, &where);
  if (count >= 0) {
    set_world(e, ids, count);
    free(worldURL);
    worldURL = where;
  } else {
    free(where);
  }
  free(ids);
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_setDescription(JNIEnv *e, jclass c, jstring d, jobject b)
{
  char *s = utf(e, d), *msg = malloc((s ? strlen(s) : 4) + 16);
  sprintf(msg, "description: %s", s ? s : "null");
  print(e, msg);
  free(msg);
  free(s);
}

JNIEXPORT jobjectArray JNICALL Java_vrml_cosmo_Browser_createVrmlFromString(JNIEnv *e, jclass c,
    jstring text, jobject b)
{
  char *s = utf(e, text), *base = string_field(e, b, "baseUrl"), *dir = base_dir(base);
  int *ids, count = parse(e, s ? s : "", dir, &ids);
  jobjectArray r = count < 0 ? NULL : node_array(e, NULL, ids, count);
  free(s);
  free(base);
  free(dir);
  free(ids);
  return r;
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_createVrmlFromURL(JNIEnv *e, jclass c, jobjectArray url,
    jobject node, jstring event, jobject b)
{
  char *name = utf(e, event), *where = NULL;
  int n = node_of(e, node), field = find_field(n, name, -1), *ids = NULL, count, i;
  if (field < 0 || FIELD_AT(n, field)->type != MFNODE) {
    throw(e, "java/lang/IllegalArgumentException", "no MFNode field %s", name ? name : "null");
  } else if ((count = read_world(e, url, b, &ids, &where)) >= 0) {
    Atom *a = malloc((count ? count : 1) * sizeof *a);
    for (i = 0; i < count; i++)
      a[i].d = ids[i];
    store(e, n, field, ALL, a, count);
    free(a);
  }
  free(name);
  free(where);
  free(ids);
}

/* The route from fromNode.from to toNode.to, through *r; 0 with an IllegalArgumentException thrown
   for an unknown node or field or types that differ */
static int route_of(JNIEnv *e, jobject fromNode, jstring from, jobject toNode, jstring to, Route *r)
{
  char *f = utf(e, from), *t = utf(e, to);
  r->from = node_of(e, fromNode);
  r->to = node_of(e, toNode);
  r->ffield = find_field(r->from, f, -1);
  r->tfield = find_field(r->to, t, -1);
  int ok = r->ffield >= 0 && r->tfield >= 0;
  if (!ok)
    throw(e, "java/lang/IllegalArgumentException", "unknown node or field in route %s to %s",
        f ? f : "null", t ? t : "null");
  else if (!(ok = FIELD_AT(r->from, r->ffield)->type == FIELD_AT(r->to, r->tfield)->type))
    throw(e, "java/lang/IllegalArgumentException", "route from %s to %s: types differ", f, t);
  free(f);
  free(t);
  return ok;
}

static int find_route(const Route *r)
{
  for (int i = 0; i < nroutes; i++)
    if (routes[i].from == r->from && routes[i].ffield == r->ffield && routes[i].to == r->to
        && routes[i].tfield == r->tfield)
      return i;
  return -1;
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_addRoute(JNIEnv *e, jclass c, jobject fromNode,
    jstring from, jobject toNode, jstring to, jobject b)
{
  Route r;
  if (route_of(e, fromNode, from, toNode, to, &r) && find_route(&r) < 0)
    *GROW(routes, nroutes) = r;
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_deleteRoute(JNIEnv *e, jclass c, jobject fromNode,
    jstring from, jobject toNode, jstring to, jobject b)
{
  Route r;
  int i;
  if (!route_of(e, fromNode, from, toNode, to, &r))
    return;
  if ((i = find_route(&r)) < 0)
    throw(e, "java/lang/IllegalArgumentException", "no such route");
  else
    routes[i] = routes[--nroutes];
}

JNIEXPORT jboolean JNICALL Java_vrml_cosmo_Browser_getBrowserType(JNIEnv *e, jclass c, jobject applet)
{
  return setting(e) == 'n';
}

JNIEXPORT void JNICALL Java_vrml_cosmo_Browser_printConsole(JNIEnv *e, jclass c, jstring x)
{
  char *s = utf(e, x);
  print(e, s ? s : "null");
  free(s);
}

/* ---- vrml.external ---- */

JNIEXPORT jobject JNICALL Java_vrml_external_Browser_getNode(JNIEnv *e, jobject b, jstring name)
{
  char *s = utf(e, name);
  jobject r = NULL;
  for (int i = 0; i < nworld && !r; i++)
    if (s && nodes[world[i] - 1].def && !strcmp(nodes[world[i] - 1].def, s))
      r = make_node(e, world[i]);
  if (!r)
    throw(e, "vrml/external/exception/InvalidNodeException", "%s", s ? s : "null");
  free(s);
  return r;
}

/* The EventIn or EventOut object (prefix) for field name of node o, of the kinds given; NULL with
   exception thrown when there is none */
static jobject event(JNIEnv *e, jobject o, jstring name, int kinds, const char *prefix, const char *exception)
{
  char *s = utf(e, name), cname[64];
  int node = node_of(e, o), field = find_field(node, s, kinds);
  jobject r = NULL;
  if (field < 0) {
    throw(e, exception, "%s", s ? s : "null");
  } else {
    snprintf(cname, sizeof cname, "%s%s", prefix, TYPES[FIELD_AT(node, field)->type]);
    if (!(r = make(e, cname, node, field))) {
      (*e)->ExceptionClear(e);
      r = make(e, prefix, node, field);
    }
  }
  free(s);
  return r;
}

JNIEXPORT jobject JNICALL Java_vrml_external_Node_getEventIn(JNIEnv *e, jobject o, jstring name)
{
  return event(e, o, name, IN, "vrml/external/field/EventIn", "vrml/external/exception/InvalidEventInException");
}

JNIEXPORT jobject JNICALL Java_vrml_external_Node_getEventOut(JNIEnv *e, jobject o, jstring name)
{
  return event(e, o, name, OUT, "vrml/external/field/EventOut", "vrml/external/exception/InvalidEventOutException");
}

JNIEXPORT jstring JNICALL Java_vrml_external_Node_getType(JNIEnv *e, jobject o)
{
  int node = node_of(e, o);
  return node ? jstr(e, nodes[node - 1].type) : NULL;
}

/* The stand-in holds nothing per object */
JNIEXPORT void JNICALL Java_vrml_external_Node_freeResources(JNIEnv *e, jobject o)
{
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventIn_freeResources(JNIEnv *e, jobject o)
{
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventOut_freeResources(JNIEnv *e, jobject o)
{
}

static void advise(JNIEnv *e, jobject eventOut, jobject observer, jobject data, int index)
{
  int node;
  Field *f = field_of(e, eventOut, &node);
  if (!f)
    return;
  Observer *o = GROW(observers, nobservers);
  o->node = node;
  o->field = f - nodes[node - 1].fields;
  o->index = index;
  o->data = data ? (*e)->NewGlobalRef(e, data) : NULL;
  if (observer) {
    o->eventOut = (*e)->NewGlobalRef(e, eventOut);
    o->observer = (*e)->NewGlobalRef(e, observer);
  }
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventOut_adviseNative(JNIEnv *e, jobject o,
    jobject observer, jobject data)
{
  if (observer)
    advise(e, o, observer, data, 0);
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventOut_adviseNativeIE(JNIEnv *e, jobject o,
    jint index, jobject data)
{
  advise(e, o, NULL, data, index);
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventInSFNode_setValue(JNIEnv *e, jobject o, jobject v)
{
  Atom a = { .d = node_of(e, v) };
  put(e, o, ALL, &a, 1);
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventInMFNode_setValue(JNIEnv *e, jobject o, jobjectArray v)
{
  int n = v ? (*e)->GetArrayLength(e, v) : 0;
  Atom *a = malloc((n ? n : 1) * sizeof *a);
  for (int i = 0; i < n; i++)
    a[i].d = node_of(e, (*e)->GetObjectArrayElement(e, v, i));
  put(e, o, ALL, a, n);
  free(a);
}

JNIEXPORT void JNICALL Java_vrml_external_field_EventInMFNode_set1Value(JNIEnv *e, jobject o, jint i, jobject v)
{
  Atom a = { .d = node_of(e, v) };
  put(e, o, i, &a, 1);
}

JNIEXPORT jobjectArray JNICALL Java_vrml_external_field_EventOutMFNode_getValue(JNIEnv *e, jobject o)
{
  int n;
  Atom *a = get(e, o, ALL, &n);
  return a ? node_array(e, a, NULL, n) : NULL;
}

JNIEXPORT jobject JNICALL Java_vrml_external_field_EventOutMFNode_get1Value(JNIEnv *e, jobject o, jint i)
{
  int n;
  Atom *a = get(e, o, i, &n);
  return a ? make_node(e, a[0].d) : NULL;
}

/* ---- vrml.cosmo field bridges ---- */

/* One value of a number type T (Bool, Float, Int32, Time) */
#define SF_NUMBER(T, jt) \
JNIEXPORT void JNICALL Java_vrml_cosmo_SF##T##_setValue(JNIEnv *e, jclass c, jt v, jobject o) \
{ \
  Atom a = { .d = v }; \
  put(e, o, ALL, &a, 1); \
} \
JNIEXPORT jt JNICALL Java_vrml_cosmo_SF##T##_getValue(JNIEnv *e, jclass c, jobject o) \
{ \
  int n; \
  Atom *a = get(e, o, ALL, &n); \
  return a && n ? (jt) a[0].d : 0; \
}
SF_NUMBER(Bool, jboolean)
SF_NUMBER(Float, jfloat)
SF_NUMBER(Int32, jint)
SF_NUMBER(Time, jdouble)

/* A list of numbers of type T (Float, Int32, Time), J naming the JNI array functions */
#define MF_NUMBER(T, jt, J) \
JNIEXPORT void JNICALL Java_vrml_cosmo_MF##T##_setValue(JNIEnv *e, jclass c, jt##Array v, jobject o) \
{ \
  int n = v ? (*e)->GetArrayLength(e, v) : 0, i; \
  jt *p = malloc((n ? n : 1) * sizeof *p); \
  Atom *a = malloc((n ? n : 1) * sizeof *a); \
  if (n) \
    (*e)->Get##J##ArrayRegion(e, v, 0, n, p); \
  for (i = 0; i < n; i++) \
    a[i].d = p[i]; \
  put(e, o, ALL, a, n); \
  free(a); \
  free(p); \
} \
JNIEXPORT void JNICALL Java_vrml_cosmo_MF##T##_setIndexedValue(JNIEnv *e, jclass c, jint i, jt v, jobject o) \
{ \
  Atom a = { .d = v }; \
  put(e, o, i, &a, 1); \
} \
JNIEXPORT jt##Array JNICALL Java_vrml_cosmo_MF##T##_getValue(JNIEnv *e, jclass c, jobject o) \
{ \
  int n, i; \
  Atom *a = get(e, o, ALL, &n); \
  if (!a) \
    return NULL; \
  jt *p = malloc((n ? n : 1) * sizeof *p); \
  for (i = 0; i < n; i++) \
    p[i] = a[i].d; \
  jt##Array r = (*e)->New##J##Array(e, n); \
  (*e)->Set##J##ArrayRegion(e, r, 0, n, p); \
  free(p); \
  return r; \
} \
JNIEXPORT jt JNICALL Java_vrml_cosmo_MF##T##_getIndexedValue(JNIEnv *e, jclass c, jint i, jobject o) \
{ \
  int n; \
  Atom *a = get(e, o, i, &n); \
  return a ? (jt) a[0].d : 0; \
}
MF_NUMBER(Float, jfloat, Float)
MF_NUMBER(Int32, jint, Int)
MF_NUMBER(Time, jdouble, Double)

/* Element index (ALL for an SF value) from the float vector v, whose length must be the width */
static void set_vec(JNIEnv *e, jobject o, int index, jfloatArray v)
{
  Field *f = field_of(e, o, NULL);
  int n = v ? (*e)->GetArrayLength(e, v) : -1;
  if (!f)
    return;
  if (n != WIDTH[f->type]) {
    throw(e, "java/lang/IllegalArgumentException", "%s takes %d numbers, not %d", TYPES[f->type], WIDTH[f->type], n);
    return;
  }
  jfloat p[4];
  Atom a[4];
  (*e)->GetFloatArrayRegion(e, v, 0, n, p);
  for (int i = 0; i < n; i++)
    a[i].d = p[i];
  put(e, o, index, a, n);
}

static void set_vecs(JNIEnv *e, jobject o, jobjectArray v)
{
  Field *f = field_of(e, o, NULL);
  if (!f)
    return;
  int w = WIDTH[f->type], n = v ? (*e)->GetArrayLength(e, v) : 0, i, k;
  Atom *a = malloc((n ? n : 1) * w * sizeof *a);
  for (i = 0; i < n; i++) {
    jfloatArray x = (*e)->GetObjectArrayElement(e, v, i);
    jfloat p[4];
    if (!x || (*e)->GetArrayLength(e, x) != w) {
      throw(e, "java/lang/IllegalArgumentException", "%s takes %d numbers an element", TYPES[f->type], w);
      free(a);
      return;
    }
    (*e)->GetFloatArrayRegion(e, x, 0, w, p);
    for (k = 0; k < w; k++)
      a[i * w + k].d = p[k];
    (*e)->DeleteLocalRef(e, x);
  }
  put(e, o, ALL, a, n * w);
  free(a);
}

static jfloatArray floats(JNIEnv *e, const Atom *a, int n)
{
  jfloatArray r = (*e)->NewFloatArray(e, n);
  for (int i = 0; i < n; i++) {
    jfloat x = a[i].d;
    (*e)->SetFloatArrayRegion(e, r, i, 1, &x);
  }
  return r;
}

static jfloatArray get_vec(JNIEnv *e, jobject o, int index)
{
  int n;
  Atom *a = get(e, o, index, &n);
  return a ? floats(e, a, n) : NULL;
}

static jobjectArray get_vecs(JNIEnv *e, jobject o)
{
  Field *f = field_of(e, o, NULL);
  if (!f)
    return NULL;
  int w = WIDTH[f->type], n = f->n / w, i;
  jobjectArray r = (*e)->NewObjectArray(e, n, CLS("[F"), NULL);
  for (i = 0; i < n; i++) {
    jfloatArray x = floats(e, f->a + i * w, w);
    (*e)->SetObjectArrayElement(e, r, i, x);
    (*e)->DeleteLocalRef(e, x);
  }
  return r;
}

#define SF_VEC(T) \
JNIEXPORT void JNICALL Java_vrml_cosmo_SF##T##_setValue(JNIEnv *e, jclass c, jfloatArray v, jobject o) \
{ \
  set_vec(e, o, ALL, v); \
} \
JNIEXPORT jfloatArray JNICALL Java_vrml_cosmo_SF##T##_getValue(JNIEnv *e, jclass c, jobject o) \
{ \
  return get_vec(e, o, ALL); \
}
SF_VEC(Color)
SF_VEC(Rotation)
SF_VEC(Vec2f)
SF_VEC(Vec3f)

#define MF_VEC(T) \
JNIEXPORT void JNICALL Java_vrml_cosmo_MF##T##_setValue(JNIEnv *e, jclass c, jobjectArray v, jobject o) \
{ \
  set_vecs(e, o, v); \
} \
JNIEXPORT void JNICALL Java_vrml_cosmo_MF##T##_setIndexedValue(JNIEnv *e, jclass c, jint i, \
    jfloatArray v, jobject o) \
{ \
  set_vec(e, o, i, v); \
} \
JNIEXPORT jobjectArray JNICALL Java_vrml_cosmo_MF##T##_getValue(JNIEnv *e, jclass c, jobject o) \
{ \
  return get_vecs(e, o); \
} \
JNIEXPORT jfloatArray JNICALL Java_vrml_cosmo_MF##T##_getIndexedValue(JNIEnv *e, jclass c, jint i, jobject o) \
{ \
  return get_vec(e, o, i); \
}
MF_VEC(Color)
MF_VEC(Rotation)
MF_VEC(Vec2f)
MF_VEC(Vec3f)

static void put_string(JNIEnv *e, jobject o, int index, jstring v)
{
  Atom a = { .s = utf(e, v) };
  put(e, o, index, &a, 1);
  free(a.s);
}

JNIEXPORT void JNICALL Java_vrml_cosmo_SFString_setValue(JNIEnv *e, jclass c, jstring v, jobject o)
{
  put_string(e, o, ALL, v);
}

JNIEXPORT jstring JNICALL Java_vrml_cosmo_SFString_getValue(JNIEnv *e, jclass c, jobject o)
{
  int n;
  Atom *a = get(e, o, ALL, &n);
  return a && n ? jstr(e, a[0].s) : NULL;
}

JNIEXPORT void JNICALL Java_vrml_cosmo_MFString_setValue(JNIEnv *e, jclass c, jobjectArray v, jobject o)
{
  int n = v ? (*e)->GetArrayLength(e, v) : 0, i;
  Atom *a = malloc((n ? n : 1) * sizeof *a);
  for (i = 0; i < n; i++)
    a[i].s = utf(e, (*e)->GetObjectArrayElement(e, v, i));
  put(e, o, ALL, a, n);
  for (i = 0; i < n; i++)
    free(a[i].s);
  free(a);
}

JNIEXPORT void JNICALL Java_vrml_cosmo_MFString_setIndexedValue(JNIEnv *e, jclass c, jint i, jstring v, jobject o)
{
  put_string(e, o, i, v);
}

JNIEXPORT jobjectArray JNICALL Java_vrml_cosmo_MFString_getValue(JNIEnv *e, jclass c, jobject o)
{
  int n;
  Atom *a = get(e, o, ALL, &n);
  if (!a)
    return NULL;
  jobjectArray r = (*e)->NewObjectArray(e, n, CLS("java/lang/String"), NULL);
  for (int i = 0; i < n; i++) {
    jstring s = jstr(e, a[i].s);
    (*e)->SetObjectArrayElement(e, r, i, s);
    (*e)->DeleteLocalRef(e, s);
  }
  return r;
}

JNIEXPORT jstring JNICALL Java_vrml_cosmo_MFString_getIndexedValue(JNIEnv *e, jclass c, jint i, jobject o)
{
  int n;
  Atom *a = get(e, o, i, &n);
  return a ? jstr(e, a[0].s) : NULL;
}

/* An image is held as width, height, components, then its bytes */
JNIEXPORT void JNICALL Java_vrml_cosmo_SFImage_setValue(JNIEnv *e, jclass c, jint width, jint height,
    jint components, jbyteArray data, jobject o)
{
  int n = data ? (*e)->GetArrayLength(e, data) : 0, i;
  if (width < 0 || height < 0 || components < 0 || n != width * height * components) {
    throw(e, "java/lang/IllegalArgumentException", "%d bytes for a %d x %d image of %d components",
        n, width, height, components);
    return;
  }
  jbyte *p = malloc(n ? n : 1);
  Atom *a = malloc((n + 3) * sizeof *a);
  if (n)
    (*e)->GetByteArrayRegion(e, data, 0, n, p);
  a[0].d = width;
  a[1].d = height;
  a[2].d = components;
  for (i = 0; i < n; i++)
    a[3 + i].d = p[i];
  put(e, o, ALL, a, n + 3);
  free(a);
  free(p);
}

static int image(JNIEnv *e, jobject o, int i)
{
  int n;
  Atom *a = get(e, o, ALL, &n);
  return a && n > i ? a[i].d : 0;
}

JNIEXPORT jint JNICALL Java_vrml_cosmo_SFImage_getWidth(JNIEnv *e, jclass c, jobject o)
{
  return image(e, o, 0);
}

JNIEXPORT jint JNICALL Java_vrml_cosmo_SFImage_getHeight(JNIEnv *e, jclass c, jobject o)
{
  return image(e, o, 1);
}

JNIEXPORT jint JNICALL Java_vrml_cosmo_SFImage_getComponents(JNIEnv *e, jclass c, jobject o)
{
  return image(e, o, 2);
}

JNIEXPORT jbyteArray JNICALL Java_vrml_cosmo_SFImage_getPixels(JNIEnv *e, jclass c, jobject o)
{
  int n, i;
  Atom *a = get(e, o, ALL, &n);
  if (!a)
    return NULL;
  n = n > 3 ? n - 3 : 0;
  jbyte *p = malloc(n ? n : 1);
  for (i = 0; i < n; i++)
    p[i] = (jbyte) (int) a[3 + i].d;
  jbyteArray r = (*e)->NewByteArray(e, n);
  (*e)->SetByteArrayRegion(e, r, 0, n, p);
  free(p);
  return r;
}

/* ---- Scripts: vrml.node, vrml and vrml.cosmo.FieldString ---- */

static void bind(JNIEnv *e, int node, jobject script)
{
  nodes[node - 1].script = (*e)->NewGlobalRef(e, script);
  hand(e, script, node, -1);
  script_call(e, script, "initialize");
}

JNIEXPORT void JNICALL Java_vrml_node_Script_objectReady(JNIEnv *e, jobject script, jint ref, jstring name)
{
  if (ref > 0 && ref <= nnodes)
    bind(e, ref, script);
}

/* Loads on a thread of their own finish here one at a time */
JNIEXPORT void JNICALL Java_vrml_NSCosmoClassLoader_loadFinished(JNIEnv *e, jobject loader, jclass c, jstring name)
{
  jclass lock = (*e)->GetObjectClass(e, loader);
  (*e)->MonitorEnter(e, lock);
  Handed *h = handed_of(e, loader);
  int node = h ? h->node : 0;
  jmethodID init = c ? (*e)->GetMethodID(e, c, "<init>", "()V") : NULL;
  if (init && node) {
    jobject script = (*e)->NewObject(e, c, init);
    if (script && (*e)->IsInstanceOf(e, script, CLS("vrml/node/Script")))
      bind(e, node, script);
  }
  report(e);
  (*e)->MonitorExit(e, lock);
}

JNIEXPORT jbyteArray JNICALL Java_vrml_NSCosmoClassLoader_fetchURL(JNIEnv *e, jobject loader, jstring file)
{
  char *base = string_field(e, loader, "urlName"), *spec = utf(e, file), *data = NULL;
  int len;
  jbyteArray r = NULL;
  if (spec)
    data = read_url(e, base, spec, &len, NULL);
  if (!data) {
    throw(e, "java/lang/IllegalArgumentException", "cannot read %s", spec ? spec : "null");
  } else {
    r = (*e)->NewByteArray(e, len);
    (*e)->SetByteArrayRegion(e, r, 0, len, (jbyte *) data);
  }
  free(base);
  free(spec);
  free(data);
  return r;
}

/* The vrml.Field object, of the class that the field's type and constant say, for field name (of
   the kinds given) of the node that o stands for; the same object each time; NULL if none */
static jobject field_object(JNIEnv *e, jobject o, jstring name, int kinds, int constant)
{
  char *s = utf(e, name);
  Handed *h = handed_of(e, o);
  int node = h ? h->node : 0, field = find_field(node, s, kinds), mf, i;
  free(s);
  if (field < 0)
    return NULL;
  mf = IS_MF(FIELD_AT(node, field)->type);
  jclass c = CLS(constant ? (mf ? "vrml/ConstMField" : "vrml/ConstField") : (mf ? "vrml/MField" : "vrml/Field"));
  for (i = 0; i < nhanded; i++)
    if (handed[i].node == node && handed[i].field == field
        && (*e)->IsSameObject(e, (*e)->GetObjectClass(e, handed[i].obj), c))
      return (*e)->NewLocalRef(e, handed[i].obj);
  jobject r = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
  hand(e, r, node, field);
  return r;
}

JNIEXPORT jobject JNICALL Java_vrml_node_Script_getField(JNIEnv *e, jobject o, jstring name)
{
  return field_object(e, o, name, FIELD | EXPOSED, 0);
}

JNIEXPORT jobject JNICALL Java_vrml_node_Script_getEventIn(JNIEnv *e, jobject o, jstring name)
{
  return field_object(e, o, name, IN, 0);
}

JNIEXPORT jobject JNICALL Java_vrml_node_Script_getEventOut(JNIEnv *e, jobject o, jstring name)
{
  return field_object(e, o, name, OUT, 0);
}

JNIEXPORT jobject JNICALL Java_vrml_node_Node_getEventIn(JNIEnv *e, jobject o, jstring name)
{
  return field_object(e, o, name, IN, 0);
}

JNIEXPORT jobject JNICALL Java_vrml_node_Node_getEventOut(JNIEnv *e, jobject o, jstring name)
{
  return field_object(e, o, name, OUT, 1);
}

JNIEXPORT jobject JNICALL Java_vrml_node_Node_getExposedField(JNIEnv *e, jobject o, jstring name)
{
  return field_object(e, o, name, EXPOSED, 0);
}

JNIEXPORT void JNICALL Java_vrml_node_Node_freeResources(JNIEnv *e, jobject o)
{
}

static jint size_of(JNIEnv *e, jobject o)
{
  Field *f = field_of(e, o, NULL);
  return f ? f->n / WIDTH[f->type] : 0;
}

JNIEXPORT jint JNICALL Java_vrml_MField_getSize(JNIEnv *e, jobject o)
{
  return size_of(e, o);
}

JNIEXPORT jint JNICALL Java_vrml_ConstMField_getSize(JNIEnv *e, jobject o)
{
  return size_of(e, o);
}

JNIEXPORT void JNICALL Java_vrml_MField_clear(JNIEnv *e, jobject o)
{
  int node;
  Field *f = field_of(e, o, &node);
  if (f)
    store(e, node, f - nodes[node - 1].fields, ALL, NULL, 0);
}

JNIEXPORT void JNICALL Java_vrml_MField_delete(JNIEnv *e, jobject o, jint pos)
{
  int node, w, i;
  Field *f = field_of(e, o, &node);
  if (!f)
    return;
  w = WIDTH[f->type];
  if (pos < 0 || (pos + 1) * w > f->n) {
    throw(e, "java/lang/ArrayIndexOutOfBoundsException", "index %d", pos);
    return;
  }
  for (i = 0; IS_STR(f->type) && i < w; i++)
    free(f->a[pos * w + i].s);
  memmove(f->a + pos * w, f->a + (pos + 1) * w, (f->n - (pos + 1) * w) * sizeof *f->a);
  f->n -= w;
  change(e, node, f - nodes[node - 1].fields);
}

typedef struct { char *s; size_t n; } Buf;

static void cat(Buf *b, const char *fmt, ...)
{
  va_list v;
  va_start(v, fmt);
  int k = vsnprintf(NULL, 0, fmt, v);
  va_end(v);
  b->s = realloc(b->s, b->n + k + 1);
  va_start(v, fmt);
  vsnprintf(b->s + b->n, k + 1, fmt, v);
  va_end(v);
  b->n += k;
}

/* DEF name Type { kind FieldType name value ... }, a node value written USE name where it has one */
static void node_text(Buf *b, int id)
{
  Node *n = &nodes[id - 1];
  int i, k, p, c;
  if (n->def)
    cat(b, "DEF %s ", n->def);
  cat(b, "%s {", n->type);
  if (n->url)
    cat(b, " url \"%s\"", n->url);
  for (i = 0; i < n->nfields; i++) {
    Field *f = &n->fields[i];
    cat(b, " %s %s %s%s", KINDS[f->kind], TYPES[f->type], f->name, IS_MF(f->type) ? " [" : "");
    if (f->type == SFIMAGE) {
      c = f->n >= 3 ? f->a[2].d : 0;
      cat(b, " %g %g %d", f->n >= 3 ? f->a[0].d : 0, f->n >= 3 ? f->a[1].d : 0, c);
      for (p = 3; c > 0 && p + c <= f->n; p += c) {
        long pixel = 0;
        for (k = 0; k < c; k++)
          pixel = pixel << 8 | ((int) f->a[p + k].d & 255);
        cat(b, " 0x%lX", pixel);
      }
    } else for (k = 0; k < f->n; k++) {
      Atom *x = &f->a[k];
      if (IS_STR(f->type)) {
        cat(b, " \"");
        for (char *s = x->s; *s; s++)
          cat(b, strchr("\"\\", *s) ? "\\%c" : "%c", *s);
        cat(b, "\"");
      } else if (f->type == SFBOOL) {
        cat(b, x->d ? " TRUE" : " FALSE");
      } else if (IS_NODE(f->type) && x->d && nodes[(int) x->d - 1].def) {
        cat(b, " USE %s", nodes[(int) x->d - 1].def);
      } else if (IS_NODE(f->type) && x->d) {
        cat(b, " ");
        node_text(b, x->d);
      } else {
        cat(b, IS_NODE(f->type) ? " NULL" : f->type == SFTIME || f->type == SFINT32 || f->type == MFINT32
            ? " %.15g" : " %g", x->d);
      }
    }
    cat(b, IS_MF(f->type) ? " ]" : "");
  }
  cat(b, " }");
}

JNIEXPORT jstring JNICALL Java_vrml_cosmo_FieldString_toString(JNIEnv *e, jclass c, jobject o)
{
  int node = node_of(e, o);
  Buf b = { NULL, 0 };
  if (!node)
    return NULL;
  node_text(&b, node);
  jstring r = jstr(e, b.s);
  free(b.s);
  return r;
}
