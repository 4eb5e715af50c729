package cn.cydavex.blackbirdinternational.event.moment;

import java.util.ArrayList;

/**
 * EventBus event telling the list that opened the photo viewer which photo ids were deleted.
 */
public class HomeMomentPhotoEvent {

    private int type;
    /**
     * The same list object is kept, not a copy, so changes the sender makes after posting reach
     * the receiver. It is null if never set.
     */
    private ArrayList<String> arrayList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }
}
