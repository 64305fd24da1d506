/*
 * Holds the observable state for a pair of bottom buttons: a progress wheel flag, plus visibility,
 * enabled state and text for each button. Click handlers send each click to every registered
 * listener. Both buttons start visible and enabled, with empty text and the wheel hidden.
 */
package com.dortedex.acc.configuration;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwoBottomButtonsViewModel extends BaseObservable {
    private static final String EMPTY_STRING = "";
    public final ObservableBoolean progressWheelVisible = new ObservableBoolean(false);
    public final ObservableBoolean positiveButtonVisible = new ObservableBoolean(true);
    public final ObservableBoolean positiveButtonEnabled = new ObservableBoolean(true);
    public final ObservableField<String> positiveButtonText = new ObservableField<>(EMPTY_STRING);
    public final ObservableBoolean negativeButtonVisible = new ObservableBoolean(true);
    public final ObservableBoolean negativeButtonEnabled = new ObservableBoolean(true);
    public final ObservableField<String> negativeButtonText = new ObservableField<>(EMPTY_STRING);

    /**
     * Copy-on-write, so a listener can add or remove listeners while a click is being dispatched
     * without breaking the loop.
     */
    private final List<TwoBottomButtonsClickListener> buttonClickListeners = new CopyOnWriteArrayList<>();

    public void addButtonClickListener(TwoBottomButtonsClickListener buttonClickListener) {
        buttonClickListeners.add(buttonClickListener);
    }

    public void removeButtonClickListener(TwoBottomButtonsClickListener buttonClickListener) {
        buttonClickListeners.remove(buttonClickListener);
    }

    /**
     * The clicked View is not passed on; each registered listener's onPositiveClick is called in
     * registration order.
     */
    public void onPositiveClick(View view) {
        for (TwoBottomButtonsClickListener buttonClickListener : buttonClickListeners) {
            buttonClickListener.onPositiveClick();
        }
    }

    /**
     * Like onPositiveClick, but calls each listener's onNegativeClick.
     */
    public void onNegativeClick(View view) {
        for (TwoBottomButtonsClickListener buttonClickListener : buttonClickListeners) {
            buttonClickListener.onNegativeClick();
        }
    }

    public interface TwoBottomButtonsClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
