/*
 * Callback that receives a task's result of type T once it finishes.
 */
package nl.quarevia.makelaardijapp;

public interface AsyncTaskCompleteListener<T> {
	void onComplete(T callbackResult);
}
