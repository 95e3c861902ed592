/*
 * Wraps a native scene node: field lookups go to native code, toString uses a shared formatter,
 * and finalization frees native resources before the superclass finalizer runs.
 */
package vrml.node;

import vrml.BaseNode;
import vrml.ConstField;
import vrml.Field;

public class Node extends BaseNode {

  private Node() {

  } // Keep this constructor private

  public String toString() {
    return vrml.cosmo.FieldString.toString(this);
  }

  public final native Field getEventIn(String fieldName);
  public final native ConstField getEventOut(String fieldName);
  public final native Field getExposedField(String fieldName);

  private native void freeResources();

  public void finalize() throws Throwable {
    freeResources();
    super.finalize();

  }

}
