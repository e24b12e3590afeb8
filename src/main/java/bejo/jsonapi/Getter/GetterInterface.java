/*
 * Callback base whose methods do nothing by default, so listeners override only the events they
 * need.
 */
package bejo.jsonapi.Getter;

import bejo.jsonapi.ApiError;

public abstract class GetterInterface<T> {
	public void OnStrat(){}
	public void OnFinish(T data){};
	public void OnError(String Data,ApiError err){};
	public void OnRecive(int Line){}
	public void OnLogin(String RegisterURL){}
}
