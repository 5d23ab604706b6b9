package com.melrinex.grid;

import com.melrinex.base.Util;
import com.melrinex.io.Codecs;

import java.util.LinkedList;

public class SelectedInfo {
  private LinkedList selectedKeys = null; // <KeyInfo>
  private boolean keepExisting = false;

  // Selected information.
  protected SelectedInfo(boolean adjust_key_request, // Clear the selected key information at the end
      boolean ignore_existing_selected_keys, // Ignore any existing array of selected keys
      boolean keep_existing_selected_keys, // Keep any existing array of selected keys
      String sk_keys_string, // Current selected key information
      String dk_keys_string, // Deselected key information
      String sk_encoded_keys_string, // Current selected key information as encoded
      String dk_encoded_keys_string) { // Deselected key information as encoded
    this.keepExisting = keep_existing_selected_keys;
    this.selectedKeys = new LinkedList(); // <KeyInfo>
    String[] key_array = null;
    String[] encoded_key_array = null;
    KeyInfo ki = null;
    // Add the selected keys unless existing ones are to be ignored
    if ((sk_keys_string != null) && (ignore_existing_selected_keys == false)) {
      key_array = Util.splitText(sk_keys_string, "");
      for (int i = 0; i < key_array.length; i++) {
        // We won't accept duplicate keys
        KeyInfo existing = this.findKeyInfo(key_array[i]);
        if (existing == null) {
          ki = new KeyInfo(this);
          ki.selectedRow = -1;
          ki.compoundKey = key_array[i];
          // Split into parts
          ki.parts = Util.splitText(ki.compoundKey, this.xorChars(""));
          // Add it to the array of selected keys
          this.selectedKeys.add(ki);
        }
      }
    }
    if (sk_encoded_keys_string != null) {
      encoded_key_array = Util.splitText(sk_encoded_keys_string, "");
      if (this.keepExisting == false) {
        this.selectedKeys.clear();
      }
      for (int i = 0; i < encoded_key_array.length; i++) {
        // We will not accept duplicate keys
        String encodedKey = Util.replace(encoded_key_array[i], "", "");
        String val = new String(Codecs.decode(encodedKey));
        KeyInfo existing = this.findKeyInfo(val);
        if (existing != null) {
          // We already have it
          continue;
        }
        // It's a new one: add it to the array of selected keys
        ki = new KeyInfo(this);
        ki.selectedRow = -1;
        ki.compoundKey = val;
        // Split into parts
        ki.parts = Util.splitText(ki.compoundKey, this.xorChars(""));
        this.selectedKeys.add(ki);
      }
    }
    if (dk_keys_string != null) {
      key_array = Util.splitText(dk_keys_string, "");
      if (this.keepExisting == false) {
        for (int i = (this.selectedKeys.size() - 1); i >= 0; i--) { // Goes backwards so that removal is easier.
          ki = (KeyInfo)this.selectedKeys.get(i);
          // Have we found a match?
          boolean found = false;
          for (int k = 0; k < key_array.length; k++) {
            found = ki.compoundKey.equals(key_array[k]);
            if (found == true) {
              break;
            }
          }
          // Remove selected keys that are not in the deselected key list
          if (found == false) {
            this.selectedKeys.remove(i);
          }
        }
      }
      // Toggle each deselected key: remove it when present, otherwise add it
      for (int i = 0; i < key_array.length; i++) {
        KeyInfo existing = this.findKeyInfo(key_array[i]);
        if (existing != null) {
          this.selectedKeys.remove(existing);
        }
        else {
          ki = new KeyInfo(this);
          ki.selectedRow = -1;
          ki.compoundKey = key_array[i];
          ki.parts = Util.splitText(ki.compoundKey, this.xorChars(""));
          this.selectedKeys.add(ki);
        }
      }
    }
    if (dk_encoded_keys_string != null) {
      encoded_key_array = Util.splitText(dk_encoded_keys_string, "");
      for (int i = 0; i < encoded_key_array.length; i++) {
        String encodedKey = Util.replace(encoded_key_array[i], "", "");
        String val = new String(Codecs.decode(encodedKey));
        ki = this.findKeyInfo(val);
        // Remove from list of selected keys...
        if (ki != null) {
          this.selectedKeys.remove(ki);
        }
      }
    }
    // Should we clear the selected key information...
    if (adjust_key_request == true) {
      this.selectedKeys.clear();
    }
  }

  // Find key information about a key by its compound key
  private KeyInfo findKeyInfo(String in) {
    for (int i = 0; i < this.selectedKeys.size(); i++) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
      if (ki.compoundKey.equals(in)) {
        return ki;
      }
    }
    return null;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(512);
    if (this.selectedKeys != null) {
      for (int i = 0; i < this.selectedKeys.size(); i++) {
        KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
        sb.append(this.xorChars(""));
        // Full string
        sb.append(this.xorChars("") + ki.compoundKey + this.xorChars(""));
        // Compound key
        sb.append(this.xorChars("") + ki.compoundKey + this.xorChars(""));
        // Selected row
        sb.append(this.xorChars("") + ki.selectedRow + this.xorChars(""));
        sb.append(this.xorChars(""));
      }
    }
    return sb.toString();
  }

  protected void removeKey(int selected_row, String full_key_string) {
    KeyInfo ki = this.findKeyInfo(full_key_string);
    if (ki != null) {
      this.selectedKeys.remove(ki);
    }
  }

  protected void addRow(int selected_row, String full_key_string) {
    if (this.keepExisting == false) {
      this.selectedKeys.clear();
    }
    KeyInfo ki = this.findKeyInfo(full_key_string);
    if (ki == null) {
      // It's a new one: add it to the array of selected keys
      ki = new KeyInfo(this);
      ki.selectedRow = selected_row;
      ki.compoundKey = full_key_string;
      ki.parts = Util.splitText(ki.compoundKey, this.xorChars(""));
      this.selectedKeys.add(ki);
    }
  }

  public int[] getSelectedRows() {
    if (this.selectedKeys == null) {
      return null;
    }
    if (this.selectedKeys.size() == 0) {
      return null;
    }
    int[] selected_rows = new int[this.selectedKeys.size()];
    for (int i = 0; i < this.selectedKeys.size(); i++) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
      selected_rows[i] = ki.selectedRow;
    }
    return selected_rows;
  }

  public String[] getSelectedKeyFields() {
    return this.getSelectedKeyFields("");
  }

  // Returns the compound keys with their delimiter replaced by the given one
  public String[] getSelectedKeyFields(String newDelim) {
    if (this.selectedKeys == null) {
      return null;
    }
    if (this.selectedKeys.size() == 0) {
      return null;
    }
    String[] selected_key_fields = new String[this.selectedKeys.size()];
    for (int i = 0; i < this.selectedKeys.size(); i++) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
      selected_key_fields[i] = Util.replace(ki.compoundKey, this.xorChars(""), newDelim);
    }
    return selected_key_fields;
  }

  // This will return the selected key fields as a bar delimited string
  public String getSelectedKeyFieldsAsBarDelimited(String newDelim) {
    if (this.selectedKeys == null) {
      return "";
    }
    if (this.selectedKeys.size() == 0) {
      return "";
    }
    if (this.selectedKeys.size() == 1) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.getFirst();
      return Util.replace(ki.compoundKey, this.xorChars(""), newDelim);
    }
    StringBuffer cd = new StringBuffer(100);
    for (int i = 0; i < this.selectedKeys.size(); i++) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
      if (i == 0) {
        cd.append(Util.replace(ki.compoundKey, this.xorChars(""), newDelim));
      }
      else {
        cd.append("" + Util.replace(ki.compoundKey, this.xorChars(""), newDelim));
      }
    }
    return cd.toString();
  }

  public String getSelectedKeyFieldsAsBarDelimited() {
    return this.getSelectedKeyFieldsAsBarDelimited("");
  }

  // This will return the selected rows as a comma delimited string
  public String getSelectedRowsAsCommaDelimited() {
    if (this.selectedKeys == null) {
      return "";
    }
    if (this.selectedKeys.size() == 0) {
      return "";
    }
    if (this.selectedKeys.size() == 1) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.getFirst();
      return "" + ki.selectedRow;
    }
    StringBuffer cd = new StringBuffer(100);
    for (int i = 0; i < this.selectedKeys.size(); i++) {
      KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
      if (i == 0) {
        cd.append(ki.selectedRow);
      }
      else {
        cd.append("" + ki.selectedRow);
      }
    }
    return cd.toString();
  }

  public boolean hasASelectedRow() {
    if ((this.selectedKeys == null) || (this.selectedKeys.size() == 0)) {
      return false;
    }
    return true;
  }

  // Updates the row number of the selected key matching the given key
  protected boolean setSelectedRow(int sk_selected_row, String sk_key_string) {
    boolean found = false;
    if (this.selectedKeys != null) {
      for (int i = 0; i < this.selectedKeys.size(); i++) {
        KeyInfo ki = (KeyInfo)this.selectedKeys.get(i);
        if (sk_key_string != null) {
          found = sk_key_string.equals(ki.compoundKey);
          if (found == true) {
            ki.selectedRow = sk_selected_row;
            break;
          }
        }
      }
    }
    return found;
  }

  public int getSelectedRowCount() {
    if ((this.selectedKeys == null) || (this.selectedKeys.size() == 0)) {
      return 0;
    }
    return this.selectedKeys.size();
  }

  public int getKeyFieldCount() {
    if ((this.selectedKeys == null) || (this.selectedKeys.size() == 0)) {
      return 0;
    }
    KeyInfo ki = (KeyInfo)this.selectedKeys.getFirst();
    if (ki.parts == null) {
      return 0;
    }
    return ki.parts.length;
  }

  // row is the 1 based index of the selected rows
  // col is the 1 based column number
  public String getKeyField(int row, int col) {
    if ((this.selectedKeys == null) || (this.selectedKeys.size() == 0)) {
      return null;
    }
    // Footprint for the first item
    KeyInfo ki = (KeyInfo)this.selectedKeys.getFirst();
    if (ki.parts == null) {
      return null;
    }
    // Say we have 5 rows and request row 6...then row is to big...
    if ((row < 1) || (row > this.selectedKeys.size())) {
      return null;
    }
    // How many parts...1,2,3...?  Made sure not to request a part not available...
    if ((col < 1) || (col > ki.parts.length)) {
      return null;
    }
    return ((KeyInfo)this.selectedKeys.get(row - 1)).parts[col - 1];
  }

  // Return unique id's as an array of longs...
  public long[] getUniqueIdsAsArray() {
    long[] unique_ids;
    if (this.getSelectedRowCount() == 0) {
      return null;
    }
    long startingId = this.getUniqueId(1);
    if (startingId == -1) {
      return null;
    }
    unique_ids = new long[this.getSelectedRowCount()];
    for (int ix = 1; ix <= this.getSelectedRowCount(); ix++) {
      unique_ids[ix - 1] = this.getUniqueId(ix);
    }
    return unique_ids;
  }

  // Return unique id's as a comma delimited string
  public String getUniqueIdsAsCommaDelimited() {
    long[] uids = this.getUniqueIdsAsArray();
    if (uids == null) {
      return "";
    }
    StringBuffer cd = new StringBuffer(100);
    for (int i = 0; i < uids.length; i++) {
      if (i == 0) {
        cd.append(String.valueOf(uids[i]));
      }
      else {
        cd.append("" + uids[i]);
      }
    }
    return cd.toString();
  }

  // row is the 1 based index of the selected rows
  // Returns the first part of the key that parses as a number, or -1
  public long getUniqueId(int row) {
    if (this.selectedKeys == null) {
      return -1;
    }
    if (this.selectedKeys.size() == 0) {
      return -1;
    }
    Object[] arr = this.selectedKeys.toArray();
    // Say we have 5 rows and request row 6...then row is to big...
    if ((row < 1) || (row > this.selectedKeys.size())) {
      return -1;
    }
    long correct_id_value = -1;
    KeyInfo ki = (KeyInfo)arr[row - 1];
    for (int ix = 0; ix < ki.parts.length; ix++) {
      long longValue = Util.parseLong(ki.parts[ix], -213445123L);
      if (longValue != -213445123L) { // Did the parse succeed?
        correct_id_value = longValue;
        break;
      }
    }
    return correct_id_value;
  }

  // Decodes a string by XOR-ing each character with a repeating five value key
  private static String xorChars(String str) {
    char[] chs = str.toCharArray();
    int l = chs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 17;
          break;
        case 2:
          key = 60;
          break;
        case 3:
          key = 24;
          break;
        default:
          key = 87;
          break;
      }
      chs[i] = (char)(chs[i] ^ key);
      i++;
    } while (i < l);
    return new String(chs);
  }

  /**
   * Information about one selected key: the compound key, its parts and the selected row.
   */
  static class KeyInfo {
    public String compoundKey = null; // Full compound key string
    public String[] parts = null; // Parts of the compound key string
    public int selectedRow = -1; // Row number of selected row

    public KeyInfo(SelectedInfo owner) {
     this.owner = owner;
    }

    private final SelectedInfo owner;
  }
}
