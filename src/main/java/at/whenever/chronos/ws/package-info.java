/**
 * Binds this package's JAXB types to the ws.chronos.whenever.at namespace.
 */
@XmlSchema(namespace = "http://ws.chronos.whenever.at/")
package at.whenever.chronos.ws;

import javax.xml.bind.annotation.XmlSchema;
