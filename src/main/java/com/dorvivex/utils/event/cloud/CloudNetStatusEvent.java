/*
 * Empty event type with no fields; receivers can tell it apart only by its class.
 */
package com.dorvivex.utils.event.cloud;

public class CloudNetStatusEvent {
}
