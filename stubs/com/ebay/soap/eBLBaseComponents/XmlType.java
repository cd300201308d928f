// Part of the stand-in for the eBay SDK types com.ebay.soap.eBLBaseComponents (not served): base of the response types,
// which read their fields from the element of the Trading-API XML response.
package com.ebay.soap.eBLBaseComponents;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XmlType {

    private final Element element;

    protected XmlType(Element element) {
        this.element = element;
    }

    /** Direct child elements of that name */
    final List<Element> children(String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    final <T> T child(String name, Function<Element, T> type) {
        List<Element> list = children(name);
        return list.isEmpty() ? null : type.apply(list.get(0));
    }

    final String text(String name) {
        return child(name, e -> e.getTextContent().trim());
    }

    final Integer integer(String name) {
        String text = text(name);
        return text == null ? null : Integer.valueOf(text);
    }

    final Calendar time(String name) {
        String text = text(name);
        return text == null ? null : GregorianCalendar.from(OffsetDateTime.parse(text).toZonedDateTime());
    }

    final AmountType amount(String name) {
        return child(name, AmountType::new);
    }

    /** Code of the API ("NoPaymentFailure") as enum constant (NO_PAYMENT_FAILURE), unknown codes as CUSTOM_CODE */
    final <E extends Enum<E>> E code(Class<E> type, String name) {
        return child(name, e -> toEnum(type, e.getTextContent().trim()));
    }

    static <E extends Enum<E>> E toEnum(Class<E> type, String value) {
        try {
            return Enum.valueOf(type, value.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2").toUpperCase());
        } catch (IllegalArgumentException e) {
            return Enum.valueOf(type, "CUSTOM_CODE");
        }
    }

    String value() {
        return element.getTextContent().trim();
    }

    String attribute(String name) {
        return element.getAttribute(name);
    }
}
