/*
 * Called with an application event and a data object of any type.
 */
package com.dortedex.acc.interfaces;

import com.dortedex.acc.enums.ApplicationEvent;

public interface ApplicationEventListener {
    void onEvent(ApplicationEvent event, Object data);
}
