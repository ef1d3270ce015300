// Stand-in for the vendor's PCL SDK (Ingenico-style TransactionIn), which no registry serves: the
// app only declares fields of this type.
package com.alnolix.pclservice;

public class TransactionIn {
}
