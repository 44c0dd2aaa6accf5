/*
 * Shares the current path as a stream: setPath pushes into a BehaviorSubject, and anyone
 * subscribing through getPath gets the latest path at once and every later one.
 */
package it.fenbezo.repository;

import io.reactivex.subjects.BehaviorSubject;

public class PathRepository {

    private BehaviorSubject<String> pathSubj = BehaviorSubject.create();

    private static PathRepository INSTANCE;

    public static PathRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PathRepository();
        }
        return INSTANCE;
    }


    public BehaviorSubject<String>  getPath() {
        return pathSubj;
    }

    /**
     * RxJava 2 subjects reject null, so setPath(null) throws NullPointerException.
     */
    public void setPath(String path) {
        pathSubj.onNext(path);
    }
}
