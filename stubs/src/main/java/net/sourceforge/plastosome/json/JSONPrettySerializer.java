/* Stand-in for the plastosome pretty JSON writer, written from its callers in nuke-common. */
package net.sourceforge.plastosome.json;

import java.io.IOException;
import java.io.Writer;

public class JSONPrettySerializer {

    public void writeObject(Writer writer, Object object) throws IOException {
        JSON.serializePretty(writer, object);
    }
}
