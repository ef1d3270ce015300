/*
 * Carries an operation's outcome: its result, any exception, a tag and method name.
 */
package soft.pacific.mx.pspagocuenta.serviciosweb;

public class AMTOperationResult<T>  {
     public Object Tag;
     public Exception Exception;
     public T Result;
     public String MethodName;
}
