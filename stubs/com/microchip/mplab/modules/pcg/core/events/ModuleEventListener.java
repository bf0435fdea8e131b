/* Stand-in for the host: listens to the changes of a requested module. */
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {

    void moduleChanged(ModuleEvent event);
}
