package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.databinding.BaseObservable;
import android.os.Parcel;

import com.valderix.photoeditorapp.photeditormaker.ui.utilities.EnumMagic;

import java.util.HashSet;

/**
 * Base of every state model. A change is sent as an event id to the callbacks of this observable;
 * the id is the position of the event in the model's Event enum.
 *
 * @param <E> the Event enum of the model
 */
public abstract class StateObservable<E extends Enum> extends BaseObservable {

    /**
     * Sent after every event of a model whose Event enum has a STATE_INVALID constant, so that
     * caches built from the model are dropped.
     */
    public static final int STATE_INVALID_EVENT = 2147483646;

    /**
     * The name of the enum constant that marks a model able to be invalidated.
     */
    public static final String STATE_INVALID = "STATE_INVALID";

    /**
     * The Event enum of this model
     */
    protected final Class<? extends Enum> enumClass;

    /**
     * The ids fired so far; a listener registered later gets its init call for them.
     */
    protected HashSet<Integer> initCallable = new HashSet<>();

    /**
     * True if the Event enum has a STATE_INVALID constant
     */
    private final boolean isInvalidatable;

    /**
     * The SettingsList or StateHandler this model is bound to, null while unbound.
     */
    private SettingsHolderInterface holder;

    /**
     * @param enumClass the Event enum of the model
     */
    public StateObservable(Class<? extends Enum> enumClass) {
        this.enumClass = enumClass;
        this.isInvalidatable = EnumMagic.convertTo(enumClass, STATE_INVALID) != null;
    }

    /**
     * Reads the enum class and the fired ids in the order {@link #writeToParcel(Parcel, int)} writes them.
     * @param in the parcel
     */
    protected StateObservable(Parcel in) {
        this.enumClass = (Class<? extends Enum>) in.readSerializable();
        this.isInvalidatable = EnumMagic.convertTo(enumClass, STATE_INVALID) != null;
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            initCallable.add(in.readInt());
        }
    }

    /**
     * Writes the enum class and the fired ids.
     * @param dest the parcel
     * @param flags parcel flags
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enumClass);
        dest.writeInt(initCallable.size());
        for (Integer id : initCallable) {
            dest.writeInt(id);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fires the event and, for a model with STATE_INVALID, the invalidation id after it.
     * @param event the event that happened
     */
    public void notifyPropertyChanged(E event) {
        notifyPropertyChanged(getEnumId(event));
        if (isInvalidatable) {
            notifyPropertyChanged(STATE_INVALID_EVENT);
        }
    }

    /**
     * Fires an event id and remembers it for the init calls of later listeners.
     * @param fieldId the event id
     */
    @Override
    public void notifyPropertyChanged(int fieldId) {
        initCallable.add(fieldId);
        super.notifyPropertyChanged(fieldId);
    }

    /**
     * @param event the event
     * @return the id sent for the event: its ordinal
     */
    int getEnumId(E event) {
        return event.ordinal();
    }

    /**
     * Binds this model to its holder. Bound to a StateHandler, the model's own
     * {@link OnStateEvent} methods are registered too.
     * @param holder the SettingsList or StateHandler
     */
    protected void onBind(SettingsHolderInterface holder) {
        this.holder = holder;
        if (holder instanceof StateHandler) {
            ((StateHandler) holder).registerSettingsEventListener(this);
        }
    }

    /**
     * Returns a model of the holder this model is bound to.
     * @param cls the model class
     * @param <StateClass> the model type
     * @return the model, never null
     * @throws StateUnbindedExeption if this model is not bound
     */
    public <StateClass extends StateObservable> StateClass getStateModel(Class<StateClass> cls) throws StateUnbindedExeption {
        if (holder instanceof StateHandler) {
            return ((StateHandler) holder).getStateModel(cls);
        } else if (holder != null) {
            return (StateClass) holder.getSettingsModel((Class) cls);
        }
        throw new StateUnbindedExeption("\"" + getClass().getName() + "\" is not bound to a SettingsList or StateHandler");
    }

    /**
     * Adds a listener called for every event id of this model.
     * @param listener the listener
     */
    public void addCallback(StateListenerInterface listener) {
        addOnPropertyChangedCallback(new StateListenerInterfaceWrapper(listener));
    }
}
