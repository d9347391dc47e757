// Stand-in for James Clark's XP parser (com.jclark.xml), which no registry serves: its SAX driver, whose subclasses receive
// XP events. The parsing is handed on to the JDK's SAX parser.
package com.jclark.xml.sax;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses with the JDK's SAX parser, wrapping each SAX callback in the matching event for the
 * overridable methods, which do nothing here. An entity the resolver leaves unresolved, or gives
 * no stream or system id, reads as empty text. Without an error handler, DefaultHandler throws
 * only on fatal errors.
 */
public class Driver {
  private EntityResolver entityResolver;
  private ErrorHandler errorHandler;

  public void setEntityResolver(EntityResolver r) {
    entityResolver = r;
  }

  public void setErrorHandler(ErrorHandler h) {
    errorHandler = h;
  }

  public void parse(InputSource in) throws SAXException, IOException {
    XMLReader reader;
    try {
      reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    DefaultHandler h = new DefaultHandler() {
      public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        InputSource s = entityResolver == null ? null : entityResolver.resolveEntity(publicId, systemId);
        if (s == null || (s.getByteStream() == null && s.getCharacterStream() == null && s.getSystemId() == null))
          s = new InputSource(new StringReader(""));
        return s;
      }

      public void startDocument() throws SAXException {
        Driver.this.startDocument();
      }

      public void endDocument() throws SAXException {
        Driver.this.endDocument();
      }

      public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
        Driver.this.startElement(new StartElementEvent(qName, atts));
      }

      public void endElement(String uri, String local, String qName) throws SAXException {
        Driver.this.endElement(new EndElementEvent(qName));
      }

      public void characters(char[] ch, int start, int length) throws SAXException {
        Driver.this.characterData(new CharacterDataEvent(ch, start, length));
      }
    };
    reader.setContentHandler(h);
    reader.setEntityResolver(h);
    reader.setErrorHandler(errorHandler != null ? errorHandler : h);
    reader.parse(in);
  }

  public void startDocument() throws SAXException {
  }

  public void endDocument() throws SAXException {
  }

  public void startElement(StartElementEvent event) throws SAXException {
  }

  public void endElement(EndElementEvent event) throws SAXException {
  }

  public void characterData(CharacterDataEvent event) {
  }
}
