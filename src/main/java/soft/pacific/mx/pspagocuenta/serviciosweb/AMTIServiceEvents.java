/*
 * Callbacks for an operation's start and its completion with a result.
 */
package soft.pacific.mx.pspagocuenta.serviciosweb;

public interface AMTIServiceEvents {


     void Starting();
     void Completed(AMTOperationResult result);

}
