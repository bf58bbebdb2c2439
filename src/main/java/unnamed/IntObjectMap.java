/*
 * Maps int keys to objects using two parallel arrays kept in ascending key order, with size
 * counting the slots in use. put finds the slot by binary search, then either overwrites an
 * existing key's value or shifts the tail up one place to insert, doubling both arrays when full.
 * remove finds the key with indexOfKey and shifts the tail down. values is public, so callers can
 * walk entries 0 to size - 1 in key order.
 */
package unnamed;

// Keys are kept sorted so lookups can use a binary search
public final class IntObjectMap {
    private int[] keys = null;
    public Object[] values = null;
    public int size = 0;

    public IntObjectMap(int capacity) {
        // Starts with room for 30 entries; both constructors only set the first array length,
        // which put doubles as needed.
        init(30);
    }

    public IntObjectMap() {
        init(10);
    }

    private void init(int capacity) {
        this.keys = new int[capacity];
        this.values = new Object[capacity];
        this.size = 0;
    }

    public int indexOfKey(int key) {
        int low = 0;
        int high = this.size - 1;
        // Each pass checks both ends before the midpoint, so keys at the edges are found at once;
        // a miss returns -1.
        while (low <= high) {
            if (this.keys[low] == key) {
                return low;
            }
            if (this.keys[high] == key) {
                return high;
            }
            int mid = (low + high) >> 1;
            if (this.keys[mid] == key) {
                return mid;
            }
            if (this.keys[mid] > key) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -1;
    }

    public final void put(int key, Object value) {
        // Growth happens before the search so the shift loop below, which writes index size, stays
        // inside the arrays; the eleventh put on the default map doubles 10 slots to 20.
        if (this.size >= this.keys.length) {
            int length = this.keys.length;
            int[] newKeys = new int[(length << 1)];
            System.arraycopy(this.keys, 0, newKeys, 0, length);
            Object[] newValues = new Object[(length << 1)];
            System.arraycopy(this.values, 0, newValues, 0, length);
            this.keys = newKeys;
            this.values = newValues;
        }
        if (this.size == 0) {
            this.keys[0] = key;
            this.values[0] = value;
            this.size++;
            return;
        }
        int low = 0;
        int high = this.size - 1;
        int position = -1;
        while (low <= high) {
            if (this.keys[low] == key) {
                position = low;
                break;
            }
            if (this.keys[high] == key) {
                position = high;
                break;
            }
            int mid = (low + high) >> 1;
            if (this.keys[mid] == key) {
                position = mid;
            }
            if (this.keys[mid] > key) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        if (position < 0) {
            // After a miss, high has stopped just left of where the key belongs. With keys [2, 5,
            // 9], putting 7 ends with high 1, and since 5 < 7 the position becomes 2, giving [2,
            // 5, 7, 9]. Putting 1 into [2, 5] drops high to -1, which is clamped to 0, and 2 is
            // not less than 1, so 1 goes in front.
            if (high < 0) {
                high = 0;
            }
            position = high;
            if (this.keys[high] < key) {
                position = high + 1;
            }
        } else {
            // A key already present keeps its slot and takes the new value.
            this.values[position] = value;
            return;
        }
        for (int i = this.size - 1; i >= position; i--) {
            this.keys[i + 1] = this.keys[i];
            this.values[i + 1] = this.values[i];
        }
        this.keys[position] = key;
        this.values[position] = value;
        this.size++;
    }

    public final void remove(int key) {
        int index = indexOfKey(key);
        if (index >= 0) {
            for (int i = index; i < this.size - 1; i++) {
                this.keys[i] = this.keys[i + 1];
                this.values[i] = this.values[i + 1];
            }
            // Only the value is cleared so the removed object can be collected; the stale key past
            // size is never read because searches stop at size - 1.
            this.values[this.size - 1] = null;
            this.size--;
        }
    }
}
