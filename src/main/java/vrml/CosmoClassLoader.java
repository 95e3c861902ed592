/*
 * Loads classes from the system class path or by fetching Name.class bytes relative to a base URL,
 * and caches each result by the requested name. loadClass checks its own table, then
 * findSystemClass, then readClassBytes plus defineClass, and finally retries findSystemClass.
 * readClassBytes turns dotted names into path segments and streams the whole response into memory.
 * With no base URL, a relative class path cannot resolve and the load falls through to the class
 * path. A static block loads a native library and only prints a message if that fails.
 */
package vrml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class CosmoClassLoader extends ClassLoader {
    boolean debug=false;
    /**
     * Holds every class this loader has returned, keyed by the name as requested, so repeat
     * requests skip both the class path and the network.
     */
    Hashtable cache = new Hashtable();
    URL url;
    Class clazz=null;
    private long javaLangObj;

    private void debugPrint(String db) {
      if(debug)
        System.out.println(db);
    }

    static{
        try {
           System.loadLibrary("nx10_msjava");
        } catch (Throwable y) {
           System.out.println("Could not load nx10_msjava.dll");
           }
    }

    public CosmoClassLoader()
    {
        if (debug)
            System.out.println("Cosmo Class Loader constructor-1");
    }

    public synchronized void setUrl(String u) throws MalformedURLException {
        debugPrint("Cosmo Class Loader setUrl : "+u);
        // The exception is rethrown after logging, so a bad string leaves the previous url in
        // place.
        try{url = new URL(u);}catch(MalformedURLException f){debugPrint("Cosmo Class Loader setUrl: new URL threw an exception");throw f;}
        debugPrint("Cosmo Class Loader returning");
    }
        
    public CosmoClassLoader(URL u) 
    {
        if (debug)
            System.out.println("Cosmo Class Loader constructor-2");
        url = u;
    }

    public CosmoClassLoader(String u) throws MalformedURLException 
    {
        if (debug)
            System.out.println("Cosmo Class Loader constructor-3");
        url = new URL(u);
    }

    /**
     * Returns null rather than throwing when neither the URL nor the class path yields the class;
     * each class found is cached under classname before any resolving.
     */
    public synchronized Class loadClass(String classname, boolean resolve)
    throws ClassNotFoundException {
        byte [] classBytes=null;
        debugPrint("Load class called for -"+ classname + "-");
        Class t = (Class) cache.get(classname);
        debugPrint("Load class trying in the cache.");
        if (t == null) {
           try{
             // Trying the system class path first means a class there wins over a same-named class
             // at the URL.
             t = findSystemClass(classname);
           }catch(Throwable g){
              if (debug)
                 System.out.println("Loading : " + classname + " find system class threw exception.");
           }

           if (t == null) {
              try {
                if (debug)
                   System.out.println("Loading : " + classname + " cache was null.");
                classBytes = readClassBytes(classname);
                if (debug)
                   System.out.println("Loading : " + classname + " read class bytes.");
                // Passing a null name lets the class bytes supply the class's own name.
                t = defineClass(null, classBytes, 0, classBytes.length);
                if (debug)
                   System.out.println("Loading : " + classname + " defined class.");
          
              } catch (ClassNotFoundException e) {
                if (debug)
                   System.out.println("Looking for class -" + classname + "- in the CLASSPATH");
                //Look in the CLASSPATH
                 try {
                   // Reached only when the bytes could not be read, so the class path gets a
                   // second chance before null is returned.
                   t = findSystemClass(classname);
                 } catch (Throwable g) {
                    if (debug)
                      System.out.println("Loading : " + classname + " find system class threw exception.");
                    return null;
                 }
              }
          }

          cache.put(classname, t);
        }
        if (resolve) {
          if (debug)
            System.out.println("Loading : " + classname + " resolving class.");
          resolveClass(t);
        }

        return t;
    }

    private byte[] readClassBytes(String classname) throws ClassNotFoundException {
        // For example "shapes.Box" becomes "shapes/Box" and is fetched as "shapes/Box.class"
        // relative to url.
        if (classname.indexOf('.') != -1){
	    classname = classname.replace('.','/');
        }

        if (debug)
           System.out.println("Cosmo Class Loader readClassBytes ENTRY: " + classname);

        try {
            if (debug)
                System.out.println("Cosmo Class Loader readClassBytes : " + classname);

            
            // Resolution follows relative URL rules, so if the base does not end in a slash, its
            // last path segment is replaced by the class path.
            URL u = new URL(url,classname+".class");

            if (debug)
               System.out.println("reading class : " + classname + "created URL.");
            
            URLConnection urlc = u.openConnection();

            if (debug)
               System.out.println("reading class : " + classname + "opened connection.");
            urlc.connect();
            
	    ByteArrayOutputStream b = new ByteArrayOutputStream();
	    InputStream is = urlc.getInputStream();
	    byte[] cb = new byte[2048];
	    
	    int len;  
	    try {
	        // Only len bytes of each read are copied out of the reused 2048-byte buffer; a read
	        // returning 0 or -1 ends the loop.
	        while ((len = is.read(cb)) > 0) { b.write(cb, 0, len); }
	    } finally {
	        is.close();
	    }
	    return b.toByteArray();

        } catch (MalformedURLException e) {
            // Both failures become ClassNotFoundException, which loadClass catches in order to
            // fall back to the class path.
            throw new ClassNotFoundException("Bad class name: " + 
					     classname);
        } catch (IOException e) {
            throw new ClassNotFoundException("Couldn't read class " +
					     classname);
        }
    }
}
