package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valderix.photoeditorapp.photeditormaker.ui.utilities.EnumMagic;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The Abstract Creation of StateModels, this StateModels are singleton and have to have a
 * Constructor without parameter, whats setup constant Parameters.
 */
public abstract class Settings<EventEnum extends Enum> extends StateObservable<EventEnum> implements Cloneable, Parcelable {

    /**
     * This id is sent to listeners after revertState. eventMatch compares against it when onRevert
     * is set.
     */
    public static final int STATE_REVERTED_EVENT = 2147483645;

    public static final String STATE_REVERTED = "STATE_REVERTED";

    private boolean isFrozen = false;

    /**
     * List of fields which are revertible
     */
    protected HashSet<Field> revertibleFields = new HashSet<>();

    /**
     * SaveState
     */
    private SaveState saveState;

    /**
     * Are revertible Fields Available
     */
    protected final boolean isRevertible = EnumMagic.convertTo(enumClass, STATE_REVERTED) != null;

    /**
     * The Settings Constructor
     * @param enumClass the Enum class for Events which are rising upps
     */
    public Settings(Class<? extends Enum> enumClass) {
        // Field initializers, including isRevertible, run after this super call and before the
        // scan below.
        super(enumClass);
        searchRevertibleFields();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected Settings(Parcel in) {
        super(in);
        // Revertible fields are scanned again rather than parcelled, and any saved state is
        // dropped.
        searchRevertibleFields();

    }

    /**
     * ReturnParameter can this Settings Class support a revert
     * @return true if a revert is available at this settings class
     */
    public boolean isRevertible() {
        // A frozen clone reports false, so callers never revert a snapshot.
        return !isFrozen && isRevertible;
    }

    /**
     * Method to detect which Param are revertible
     */
    private void searchRevertibleFields() {
        // Runs through all fields of this Class
        Field[] fields = this.getClass().getDeclaredFields();
        // Only fields declared by the concrete class are scanned; annotated fields in superclasses
        // are not picked up.
        for (Field field : fields) {
            try {
                // Search the Annotation
                Annotation[] annotations = field.getDeclaredAnnotations();
                boolean hasRevertibleAnnotation = false;

                for (Annotation annotation : annotations) {
                    // Is the Annotation the Revertible Annotation
                    if (annotation.annotationType() == RevertibleField.class) {
                        hasRevertibleAnnotation = true;
                        break;
                    }
                }

                // If the Field have the annotation add it to the revertible Fields
                if (hasRevertibleAnnotation) {
                    // Lets SaveState read and write private fields. A field that fails here is
                    // only logged and skipped.
                    field.setAccessible(true);
                    revertibleFields.add(field);
                }
            } catch (Exception e) {
                // if by some reason an error occurred ignore this field.
                Log.w(Settings.class.getSimpleName(), "ValueField \"" + field.getName() + "\" is not revertible.", e);
            }
        }

        // reset saveState
        saveState = null;
    }

    /**
     * Save the State of the Editor for Revert operation
     */
    public void saveState() {
        if (isFrozen) {
            return;
        }
        // Replaces any earlier snapshot, so only the latest saveState call can be reverted.
        saveState = new SaveState(this);
    }

    /**
     * ReturnParam does this editor at this monent a valid revertible State
     * @return Return if a call of {@link #revertState()} will have any effect.
     */
    public boolean hasRevertableState() {
        return !isFrozen && isRevertible && saveState != null;
    }

    /**
     * Revert the Editor to the tates witch was saved in the last Call of {@link #saveState()}.
     * if there wasn't a Call of {@link #saveState()} before have no Effect.
     */
    public void revertState() {
        if (isFrozen) {
            return;
        }

        // Only unfrozen models throw here; frozen ones have already returned above.
        if (!isRevertible) {
            throw new RuntimeException("\n This Settings are is not revertible please check #isRevertible()");
        }

        if (saveState == null) {
            Log.w(Settings.class.getSimpleName(), "A revert without a saveState are ignored. Please check #hasRevertableState()");
            return;
        }

        // Revert to the old State
        saveState.revertTo(this);

        // Tell the World state has changed
        notifyPropertyChanged(STATE_REVERTED_EVENT);

        // free the saveState
        saveState = null;
    }

    @Override
    int getEnumId(EventEnum event) {
        // if this an reverted Event
        if (STATE_REVERTED.equals(event.name())) {
            // The enum constant STATE_REVERTED maps to STATE_INVALID_EVENT, the id eventMatch treats
            // as invalidation, not to STATE_REVERTED_EVENT.
            return STATE_INVALID_EVENT;
        }
        return super.getEnumId(event);
    }

    /**
     * Returns a frozen clone of this setting.
     * @param <StateClass> The generic typ for better code usage
     *
     * @return the frozen Settings
     */
    public <StateClass extends Settings> StateClass getFrozenSettings() {
        Settings<EventEnum> settings;
        // If cloning is refused, the live unfrozen instance is returned instead of a frozen copy.
        try {
            settings = (Settings<EventEnum>) clone();
            // Only the copy is frozen; the original can still save and revert.
            settings.isFrozen = true;
            return (StateClass) settings;
        } catch (CloneNotSupportedException e) {
            // Alternate to non revertible Settings
            return (StateClass) this;
        }
    }

    public <StateClass extends Settings>
    StateClass getSettingsModel( Class<StateClass> cls) throws StateUnbindedExeption{
        return (StateClass) super.getStateModel(cls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Marks a field whose value is saved by {@link #saveState()} and restored by {@link #revertState()}
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    protected @interface RevertibleField {
    }

    /**
     * Container witch Safe the state to this Object
     */
    private static class SaveState extends HashMap<String, Object> {

        /**
         * Create a New State for all Fields in possible from the give Settings Object
         * @param settings the parent Model
         */
        SaveState(Settings<?> settings) {
            // Values are stored by field name. A field that cannot be read is logged and left out
            // of the map.
            for (Field field : settings.revertibleFields) {
                try {
                    // Save the State
                    put(field.getName(), field.get(settings));
                } catch (IllegalAccessException e) {
                    Log.w(Settings.class.getSimpleName(), "Value \"" + field.getName() + "\" is not readable.", e);
                }
            }
        }


        /**
         * Revet to the saved State
         * @param state the parent Model
         */
        void revertTo(Settings<?> state) {
            for (Field field : state.revertibleFields) {
                try {
                    // A field saved as null is reverted to null; one that was never stored is
                    // skipped.
                    Object saveValue = get(field.getName());

                    // is this field were stored
                    if (containsKey(field.getName())) {
                        field.set(state, saveValue);
                    }
                } catch (IllegalAccessException e) {
                    Log.w(Settings.class.getSimpleName(), "Value \"" + field.getName() + "\" is not revertible.", e);
                }
            }
        }
    }
}
