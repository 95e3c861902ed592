/*
 * Follows the same lookup order as a plain URL class loader but extends a security class loader.
 * loadClass first asserts the SYSTEM permission, then tries its cache, then the system class path
 * for dotted names, then bytes read from the base location, and finally the class path again. The
 * base is a plain string joined to the class path by concatenation, so any separator must already
 * end the base. readClassBytes reads a local file directly when the base starts with "file:" or
 * names an existing path, and otherwise opens it as a URL. Debug messages also go to
 * Browser.print.
 */
package vrml;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.ms.security.SecurityClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class IECosmoClassLoader extends SecurityClassLoader {
    boolean debug=false;
    Hashtable cache = new Hashtable();
    /**
     * Base location, prepended verbatim to every class path; it stays null until setUrl or the
     * string constructor sets it.
     */
    String urlString = null;
    Class clazz=null;
    private long javaLangObj;

    private void debugPrint(String db) {
      if(debug){
        System.out.println(db);
        Browser.print(db);
        }
    }

    static{
        try {
           System.loadLibrary("nx10_msjava");
        } catch (Throwable y) {
           System.out.println("Could not load nx10_msjava.dll");
           }
    }

    public IECosmoClassLoader()
    {
        if (debug)
            System.out.println("Cosmo Class Loader constructor-1");
    }

    public synchronized void setUrl(String u) throws MalformedURLException {
        urlString = u;
    }
        
    public IECosmoClassLoader(String u) throws MalformedURLException 
    {
        if (debug)
            System.out.println("Cosmo Class Loader constructor-3");
        urlString=u;
    }

    public synchronized Class loadClass(String classname, boolean resolve)
    throws ClassNotFoundException {
        // This runs before any lookup, so every request, cached or not, asserts the permission
        // first.
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        byte [] classBytes=null;
        debugPrint("Load class called for -"+ classname + "-");
        Class t = null;
        // Classes without a package are cached per base URL
        if(classname.indexOf('.') == -1)
           t = (Class) cache.get(urlString+classname);
        else
           t=(Class)cache.get(classname);
        debugPrint("Load class trying in the cache.");
        if (t == null) { 
           // Undotted names skip the class path here, so a same-named class at the base location
           // is preferred; they still reach the class path if reading fails.
           if(classname.indexOf('.') != -1){
             debugPrint("Checking System Cache for "+classname);
             try{
               t = findSystemClass(classname);
             }catch(Throwable g){
              debugPrint("Loading : " + classname + " find system class threw exception.");
             }
           }

           if (t == null) {
              try {
                debugPrint("Loading : " + classname + " cache was null.");
                classBytes = readClassBytes(classname);
                debugPrint("Loading : " + classname + " read class bytes.");
                t = defineClass(null, classBytes, 0, classBytes.length);
                debugPrint("Loading : " + classname + " defined class.");
              }catch (ClassNotFoundException e){ 
                 debugPrint("Looking for class -" + classname + "- in the CLASSPATH");
                 //Look in the CLASSPATH
                 try {
                   t = findSystemClass(classname);
                 } catch (Throwable g) {
                    debugPrint("Loading : " + classname + " find system class threw exception.");
                    // Returning null rather than throwing is how a class found nowhere is reported
                    // to callers.
                    return null;
                 }
              }
          }
          // Must use the same key rule as the lookup above: base "scenes/" and name "Box" give key
          // "scenes/Box", whereas "a.Box" is keyed as "a.Box" under any base.
          if(classname.indexOf('.') == -1)
             cache.put(urlString+classname, t);
          else
             cache.put(classname, t);           
          debugPrint("Put class -"+classname+"- in the cache");
        }
        if (resolve) {
          debugPrint("Loading : " + classname + " resolving class.");
          resolveClass(t);
        }
        debugPrint("Returning class -"+ classname + "- from loadClass");
        return t;
    }

    private byte[] readClassBytes(String classname) throws ClassNotFoundException {
        if (classname.indexOf('.') != -1){
	    classname = classname.replace('.','/');
        }

        debugPrint("IECosmoClassLoader::readClassBytes ENTRY: " + classname);

        try {

            // For example base "scenes/" and class path "a/Box" give "scenes/a/Box.class".
            String u = urlString+classname+".class";

            debugPrint("reading class : " + u + " created URL from "+urlString);
            // Anything that neither starts with "file:" nor names an existing local path is
            // treated as a network URL.
            if((!urlString.substring(0,5).equals("file:")) && (!(new File(urlString)).exists())){
               debugPrint("opening as an URL");
               URL url = new URL(u);
               debugPrint("new URL = "+url);
            
               URLConnection urlc = url.openConnection();

               debugPrint("reading class : " + classname + "opened connection.");
               try{
                 // A failed connect is only logged; getInputStream below then makes its own
                 // attempt, and its IOException becomes ClassNotFoundException.
                 urlc.connect();
                 }catch(IOException e){debugPrint("IO Exception on connect = "+e);}
               debugPrint("connect");
            
	       ByteArrayOutputStream b = new ByteArrayOutputStream();
	       InputStream is = urlc.getInputStream();
	       byte[] cb = new byte[2048];
	    
	       int len;  
	       try {
	           while ((len = is.read(cb)) > 0) { b.write(cb, 0, len); }
	       } finally {
	           is.close();
	       }
               debugPrint("returning bytearray");
	       return b.toByteArray();
            }
            else{
               //Read directly from the file
               debugPrint("Local file");
               // Any failure in opening or reading the local file, including a missing file,
               // becomes ClassNotFoundException, so loadClass falls back to the class path.
               try{
                  FileInputStream is=null;
                  if(urlString.substring(0,5).equals("file:"))
                     is=new FileInputStream(u.substring(7,u.length()));
                  else
                     is=new FileInputStream(u);
                  if(debug)
                    Browser.print("Created FileInputStream");

	          ByteArrayOutputStream b = new ByteArrayOutputStream();
                  debugPrint("Created ByteArrayOutputStream");
	          byte[] cb = new byte[2048];
            
	          int len;  
	          try {
	              while ((len = is.read(cb)) > 0) { b.write(cb, 0, len); }
	          } finally {
	              is.close();
	          }
                  debugPrint("returning toByteArray");
	          return b.toByteArray();
               }catch(Exception e){debugPrint("Exception : new FileInputStream "+e);throw new ClassNotFoundException("Couldn't read class " + classname);}
            }
        } catch (MalformedURLException e) {
            throw new ClassNotFoundException("Bad class name: " + 
					     classname);
        } catch (IOException e) {
            throw new ClassNotFoundException("Couldn't read class " +
					     classname);
        }
    }
}
