/*
 * Empty view contract; implementers take on no methods.
 */
package com.obdetra.sport.ui.view;

public interface HomeStepView {
}
