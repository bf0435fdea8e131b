/* Stand-in for the host: listens to the changes on a mode's screen. */
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {

    void viewerChanged(ViewerEvent event);
}
