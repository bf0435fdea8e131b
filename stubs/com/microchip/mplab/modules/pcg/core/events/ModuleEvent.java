/* Stand-in for the host: a change in a module that another mode requested. */
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {
}
