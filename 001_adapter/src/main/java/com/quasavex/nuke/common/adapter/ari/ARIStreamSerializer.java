/*
 * Provides one shared JiBX stream serializer bound to the "ari" binding for the SOAP Envelope
 * class. The holder class defers creation until getInstance is first called, and JVM class
 * initialisation makes that creation happen once.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.nuke.common.ws.serializer.jibx.JibxStreamSerializer;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.JiBXException;

public class ARIStreamSerializer extends JibxStreamSerializer{

    private static class SingletonHolder{
        static ARIStreamSerializer instance=new ARIStreamSerializer();
    }
    public static ARIStreamSerializer getInstance(){
        return SingletonHolder.instance;
    }
    
    private ARIStreamSerializer(){
        super.setBindingFactory(getFactory());
    }
    
    /**
     * A binding lookup failure is rethrown as an unchecked IllegalStateException.
     */
    public static IBindingFactory getFactory(){
        try {
            return BindingDirectory.getFactory("ari", Envelope.class);
        } catch (JiBXException e) {
            throw new IllegalStateException("Init the binding factory fails",e);
        }
    }
}
