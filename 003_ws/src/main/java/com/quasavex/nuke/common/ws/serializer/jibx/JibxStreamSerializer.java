/*
 * Turns objects into XML documents on a stream and back, using JiBX contexts that the binding
 * factory creates anew on each call. The factory must be set through setBindingFactory before
 * either method is used. JiBX failures come back as the unchecked MarshalException or
 * UnmarshalException, with the original exception as the cause.
 */
package com.quasavex.nuke.common.ws.serializer.jibx;

import com.quasavex.nuke.common.ws.serializer.MarshalException;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.quasavex.nuke.common.ws.serializer.UnmarshalException;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

public class JibxStreamSerializer implements StreamSerializer {
	private IBindingFactory bindingFactory;

	@Override
	public void marshal(Object request, OutputStream outputStream, String encoding) throws MarshalException {
		try {
			// A new context on each call means no marshalling state is carried from one call to
			// the next.
			IMarshallingContext context = bindingFactory.createMarshallingContext();
			// JiBX closes the stream it writes, the caller keeps it open
			context.marshalDocument(request, encoding, null, CloseShieldOutputStream.wrap(outputStream));
		} catch (JiBXException e) {
			throw new MarshalException("marshal xml failed", e);
		}
	}

	@Override
	public Object unmarshal(InputStream inputStream, String encoding) throws UnmarshalException {
		try {
			// Returns the object bound to the document's root element, typed only as Object. The
			// input stream is passed to JiBX as it is.
			return bindingFactory.createUnmarshallingContext().unmarshalDocument(inputStream, encoding);
		} catch (JiBXException e) {
			throw new UnmarshalException("invalid xml format", e);
		}
	}

	public IBindingFactory getBindingFactory() {
		return bindingFactory;
	}

	public void setBindingFactory(IBindingFactory bindingFactory) {
		this.bindingFactory = bindingFactory;
	}
}
