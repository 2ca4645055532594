package nornelin.hardware;

import java.util.ArrayList;
import java.util.List;

/**
 * A vendor id and the product ids of that vendor's devices.
 */
public class DeviceGroup {
    private final int groupId;
    private final List<Integer> productIds = new ArrayList<>();

    /**
     * Constructor
     * @param groupId vendor id
     */
    public DeviceGroup(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void addProductId(int productId) {
        productIds.add(productId);
    }

    public List<Integer> getProductIds() {
        return productIds;
    }
}
