/*
 * Adds an HTTP Basic Authorization header, built from the user and password held in
 * UserPasswordInfo, to every outbound SOAP message; inbound messages and faults pass through
 * untouched and processing always goes on.
 */
package elnedex;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Sends the credentials of UserPasswordInfo as an HTTP Basic Authorization header with every
 * outbound message, the same header the stock calls send.
 */
public class UsernameHandler implements SOAPHandler<SOAPMessageContext> {

	@SuppressWarnings("unchecked")
	public boolean handleMessage(SOAPMessageContext context) {
		// The flag is compared with Boolean.TRUE, so a missing property is treated like an inbound
		// message and nothing is added.
		if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
			Map<String, List<String>> headers = (Map<String, List<String>>) context.get(MessageContext.HTTP_REQUEST_HEADERS);
			// Working on a new map leaves the context's own header map unchanged, and a missing
			// map starts empty; an Authorization entry already there is overwritten by the put
			// below.
			headers = headers == null ? new HashMap<String, List<String>>() : new HashMap<String, List<String>>(headers);
			String encoding = Base64.getEncoder().encodeToString((UserPasswordInfo.getUsername() + ":" + UserPasswordInfo.getPassword()).getBytes());
			headers.put("Authorization", Collections.singletonList("Basic " + encoding));
			context.put(MessageContext.HTTP_REQUEST_HEADERS, headers);
		}
		return true;
	}

	public boolean handleFault(SOAPMessageContext context) {
		return true;
	}

	public void close(MessageContext context) {
	}

	public Set<QName> getHeaders() {
		return null;
	}
}
