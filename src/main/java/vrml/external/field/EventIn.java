package vrml.external.field;

/**
* <p>An eventIn is used to set a value in a VRML node.</p>
*
* */

public class EventIn
{
    public int getType(){
        return type;
    }

protected native void freeResources();

/**
 * Filled in only by native code; getType returns 0 if type was never set.
 */
private long identifier;
private long fieldindex;
private long scene;
private int type;

}
