/*
 * Holds four public static int arrays of resource identifiers, grouped as styleable sets; code
 * reads them by index, so each entry's position within its array is fixed by this declaration
 * order.
 */
package app.res;

public final class ResourceIds
{
    public final static int[] styleableFirst = {2130903397, 2130903943};


    public final static int[] styleableSecond = {16843840, 2130903116, 2130903127, 2130903128, 2130903129, 2130903130, 2130903131, 2130903133, 2130903134, 2130903135, 2130903646, 2130904047, 2130904050};


    public final static int[] styleableThird = {2130903088};


    public final static int[] styleableFourth = {2130903829, 2130903830, 2130903831, 2130903832, 2130903833, 2130903834, 2130903835, 2130903836, 2130903837, 2130903838, 2130903839, 2130903840, 2130903841};

}
