package vrml.external.field;

/** Superclass of the eventOuts of MF types */

public class EventOutMField extends vrml.external.field.EventOut
{
}
