package pku.as.metadata.marshal;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

import pku.as.metadata.PKUASResolver4DTDs;

/**
 * Unmarshals one descriptor into the binding classes of its kind. Castor cannot introspect these
 * classes, so every kind has a Castor mapping file, mapping.xml, in the package of its classes.
 */
public class MappingUnmarshaller
{

	/**
	 * Reads the document from the reader into a new instance of the root class, bound by the
	 * mapping.xml beside that class. Any DOCTYPE resolves through PKUASResolver4DTDs, so no DTD is
	 * fetched; elements the mapping does not name are skipped with their content.
	 */
	public static Object unmarshal(Class rootClass, Reader reader)
			throws MarshalException, ValidationException
	{
		// getResource resolves the bare name against the root class's package, so each descriptor
		// kind finds its own mapping.xml.
		URL mappingFile = rootClass.getResource("mapping.xml");
		if(mappingFile == null)
		{
			throw new MarshalException("no Castor mapping.xml beside " + rootClass.getName());
		}
		try
		{
			// The mapping loads binding classes through the root class's own loader, so they
			// resolve even if this class came from another loader.
			Mapping mapping = new Mapping(rootClass.getClassLoader());
			mapping.loadMapping(mappingFile);
			Unmarshaller unmarshaller = new Unmarshaller(rootClass);
			unmarshaller.setMapping(mapping);
			unmarshaller.setEntityResolver(new PKUASResolver4DTDs());
			// Skipping unnamed elements lets binding classes leave out elements that nothing
			// reads.
			unmarshaller.setIgnoreExtraElements(true);
			return unmarshaller.unmarshal(reader);
		}
		catch(MappingException e)
		{
			// Both load failures become MarshalException, so callers handle one checked type for
			// setup and parse errors alike.
			throw new MarshalException("mapping " + mappingFile + " failed to load", e);
		}
		catch(IOException e)
		{
			throw new MarshalException("mapping " + mappingFile + " failed to load", e);
		}
	}
}
