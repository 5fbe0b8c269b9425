/*
 * Maps the constants C1 to C5 to the integers 0 to 4 and back.
 */
package com.zaltalin.allianceatwar;

public enum PaymentChannel {

    C1(0),
    C2(1),
    C3(2),
    C4(3),
    C5(4);

    private int value=0;
    private PaymentChannel(int value){
        this.value=value;
    }
    /**
     * This overloads the built-in valueOf(String) and returns null for any number outside 0 to 4.
     */
    public static PaymentChannel valueOf(int value){
        switch(value){
            case 0:return PaymentChannel.C1;
            case 1:return PaymentChannel.C2;
            case 2:return PaymentChannel.C3;
            case 3:return PaymentChannel.C4;
            case 4:return PaymentChannel.C5;
            default : return null;
        }
    }
    public int value(){
        return this.value;
    }
}
