package app.rx

import io.reactivex.observers.DisposableSingleObserver

/**
 * Base for the Single subscribers: subclasses override onSuccess and onError, and the instance
 * returned by subscribeWith is the Disposable added to a CompositeDisposable.
 */
abstract class SingleObserverCallback<T> : DisposableSingleObserver<T>()
