/*
 * Declares generic callback interfaces for functions returning a value and actions returning
 * nothing.
 */
package soft.pacific.mx.pspagocuenta.serviciosweb;

public class AMTFunctions {
    public interface IFunc<Res>
    {
        /**
         * Only this function form may throw checked exceptions.
         */
        Res Func() throws Exception;
    }

    public interface IFunc1<T, Res>
    {
         Res Func(T t);
    }

    public interface IFunc2<T1, T2, Res>
    {
         Res Func(T1 t1, T2 t2);
    }

    public interface IAction
    {
         void Action();
    }


    public  interface IAction1<T>
    {
        void Action(T t);
    }
}
