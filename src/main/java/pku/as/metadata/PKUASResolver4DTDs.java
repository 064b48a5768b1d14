package pku.as.metadata;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver for the descriptors (ejb-jar.xml, application.xml, pkuas-ejb.xml, ...). Parsing
 * does not validate, so the DTD a DOCTYPE names is not needed: every external entity resolves to an
 * empty source, and no descriptor fetches its DTD over the network.
 */
public class PKUASResolver4DTDs implements EntityResolver {

  public PKUASResolver4DTDs() {
  }

  public InputSource resolveEntity(String publicId, String systemId) {
    InputSource source = new InputSource(new StringReader(""));
    // Keeping the requested ids on the empty source lets parser messages still name the entity
    // that was asked for.
    source.setPublicId(publicId);
    source.setSystemId(systemId);
    return source;
  }
}
