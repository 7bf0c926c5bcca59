/*
 * An abstract Settings model whose Event enum has no constants. It passes Event.class to Settings
 * and leaves parceling and construction to the superclass.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.os.Parcel;

public abstract class EventTracker extends Settings<EventTracker.Event> {
    public EventTracker() {
        super(Event.class);
    }

    enum Event {
        ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected EventTracker(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
