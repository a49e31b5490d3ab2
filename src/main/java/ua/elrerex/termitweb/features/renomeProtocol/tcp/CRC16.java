/*
 * Feeds one byte, most significant bit first, into a CRC-16 register with polynomial 0x8005 and
 * returns the updated register for the next byte.
 */
package ua.elrerex.termitweb.features.renomeProtocol.tcp;

public class CRC16 {
    public static int CalcCRC(byte crcdata, int crcreg) {
        int i = 0;
        for(i = 0; i < 8; i++)
        {
            if ((((0x8000&crcreg)>>8)^(crcdata&0x80)) != 0)
            {
                crcreg = (short)((crcreg<<1)^0x8005);
            } else {
                crcreg <<= 1;
            }
            crcdata <<= 1;
        }
        return crcreg;
    }
}
