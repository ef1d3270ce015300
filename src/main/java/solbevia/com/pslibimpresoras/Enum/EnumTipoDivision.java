/*
 * Gives each divider style its separator character: '-' by default, and '*' or '/' otherwise.
 */
package solbevia.com.pslibimpresoras.Enum;

public enum EnumTipoDivision {

    _DEFAULT('-'),
    _1('*'),
    _2('/');

    char caracterDivisor;

    EnumTipoDivision(char caracterDivisor) {
        this.caracterDivisor = caracterDivisor;
    }

    public char getCaracterDivisor() {
        return caracterDivisor;
    }
}
