package app.base;

import core.ContextHolder;

import view.ViewListener;
import view.BaseView;

/**
 * Abstract base that extends {@link BaseView} and implements {@link ViewListener}.
 */
public abstract class BaseComponent extends BaseView implements ViewListener {

    //==========================================================//
    //                   constructor methods                    //
    //==========================================================//

    /**
     * Creates a new BaseComponent instance.
     *
     * @param contextHolder not used
     */
    public BaseComponent(ContextHolder contextHolder) {
        // Delegates to the private constructor, so the holder is never stored or read.
        this();
    }

    /**
     * Private, so subclasses must use the public constructor.
     */
    private BaseComponent() {}

}
