/*
 * Marker interface with no methods, extended by the presenter interfaces here.
 */
package com.obdetra.sport.presenter;

public interface BasePresenter {
}
