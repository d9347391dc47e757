package com.caltarex.wspagent.wmlscript.compiler;

import java.util.IdentityHashMap;

/**
 * One instruction of a function's code, in a doubly linked list. A type
 * below 0x100 is a WMLScript opcode (WAP-193); the others are pseudo
 * instructions whose short or long form is chosen when the list is
 * linearized:
 * 0x100 LABEL (u1 label number, u2 reference count), 0x200 JUMP and
 * 0x300 TJUMP (to label), 0x400 CALL (u1 findex), 0x500 CALL_LIB
 * (u1 findex, u2 lindex), 0x600 CALL_URL (u1 url index, u2 function
 * name index, args), 0x700 LOAD_VAR, 0x800 STORE_VAR, 0x900 INCR_VAR
 * (u1 vindex), 0xA00 LOAD_CONST (u1 constant index).
 */
class AsmIns {

  static final int LABEL = 0x100;
  static final int JUMP = 0x200;
  static final int TJUMP = 0x300;
  static final int CALL = 0x400;
  static final int CALL_LIB = 0x500;
  static final int CALL_URL = 0x600;
  static final int LOAD_VAR = 0x700;
  static final int STORE_VAR = 0x800;
  static final int INCR_VAR = 0x900;
  static final int LOAD_CONST = 0xA00;

  static final int DECR_VAR = 0x11;
  static final int ADD_ASG = 0x1D;
  static final int SUB_ASG = 0x1E;
  static final int POP = 0x37;
  static final int RETURN = 0x3A;
  static final int RETURN_ES = 0x3B;

  // mnemonics of the opcodes 0x00 to 0x3C
  private static final String[] NAMES = {
    "?", "JUMP_FW", "JUMP_FW_W", "JUMP_BW", "JUMP_BW_W", "TJUMP_FW", "TJUMP_FW_W", "TJUMP_BW",
    "TJUMP_BW_W", "CALL", "CALL_LIB", "CALL_LIB_W", "CALL_URL", "CALL_URL_W", "LOAD_VAR",
    "STORE_VAR", "INCR_VAR", "DECR_VAR", "LOAD_CONST", "LOAD_CONST_W", "CONST_0", "CONST_1",
    "CONST_M1", "CONST_ES", "CONST_INVALID", "CONST_TRUE", "CONST_FALSE", "INCR", "DECR",
    "ADD_ASG", "SUB_ASG", "UMINUS", "ADD", "SUB", "MUL", "DIV", "IDIV", "REM", "B_AND", "B_OR",
    "B_XOR", "B_NOT", "B_LSHIFT", "B_RSSHIFT", "B_RSZSHIFT", "EQ", "LE", "LT", "GE", "GT", "NE",
    "NOT", "SCAND", "SCOR", "TOBOOL", "POP", "TYPEOF", "ISVALID", "RETURN", "RETURN_ES", "DEBUG" };

  protected int line;
  protected int type;
  protected int u1;
  protected int u2;
  protected int args;
  protected int offset;
  protected AsmIns label;
  protected AsmIns prev;
  protected AsmIns next;

  AsmIns() {
  }

  AsmIns(int line, int type) {
    this.line = line;
    this.type = type;
  }

  AsmIns(int line, int type, int u1) {
    this(line, type);
    this.u1 = u1;
  }

  private static void unlink(Evaluator ev, AsmIns ins) {
    if (ins.prev != null)
      ins.prev.next = ins.next;
    else
      ev.asm_ins_head = ins.next;
    if (ins.next != null)
      ins.next.prev = ins.prev;
    else
      ev.asm_ins_tail = ins.prev;
    if (ins.label != null)
      ins.label.u2--;
  }

  /**
   * Peephole optimizations: unreferenced labels, jumps to the next
   * instruction, code that cannot be reached, and a variable loaded only to
   * be popped are removed.
   */
  static void optimize(Evaluator ev) {
    boolean changed = true;
    while (changed) {
      changed = false;
      for (AsmIns ins = ev.asm_ins_head; ins != null; ins = ins.next) {
        if (ins.type == LABEL && ins.u2 == 0) {
          unlink(ev, ins);
          changed = true;
        } else if (ins.type == JUMP) {
          AsmIns n = ins.next;
          while (n != null && n.type == LABEL && n != ins.label)
            n = n.next;
          if (n == ins.label) {
            unlink(ev, ins);
            changed = true;
          }
        } else if (ins.type == LOAD_VAR && ins.next != null && ins.next.type == POP) {
          unlink(ev, ins.next);
          unlink(ev, ins);
          changed = true;
        }
        if (!changed && (ins.type == JUMP || ins.type == RETURN || ins.type == RETURN_ES)) {
          while (ins.next != null && ins.next.type != LABEL) {
            unlink(ev, ins.next);
            changed = true;
          }
        }
        if (changed)
          break;
      }
    }
  }

  // size of the instruction given the offsets of the last pass; a forward
  // jump's distance is counted from the end of the jump, a backward jump's
  // from its start
  private static int size(AsmIns ins, IdentityHashMap<AsmIns, Integer> index) {
    switch (ins.type) {
    case LABEL:
      return 0;
    case JUMP:
    case TJUMP:
      if (index.get(ins.label) > index.get(ins)) {
        int dist = ins.label.offset - ins.offset;
        return dist - 1 <= 31 ? 1 : dist - 2 <= 255 ? 2 : 3;
      }
      int back = ins.offset - ins.label.offset;
      return back <= 31 && ins.type == JUMP ? 1 : back <= 255 ? 2 : 3;
    case CALL:
      return ins.u1 <= 7 ? 1 : 2;
    case CALL_LIB:
      return ins.u1 <= 7 && ins.u2 <= 255 ? 2 : ins.u2 <= 255 ? 3 : 4;
    case CALL_URL:
      return ins.u1 <= 255 && ins.u2 <= 255 ? 4 : 6;
    case LOAD_VAR:
      return ins.u1 <= 31 ? 1 : 2;
    case STORE_VAR:
      return ins.u1 <= 15 ? 1 : 2;
    case INCR_VAR:
      return ins.u1 <= 7 ? 1 : 2;
    case LOAD_CONST:
      return ins.u1 <= 15 ? 1 : ins.u1 <= 255 ? 2 : 3;
    case DECR_VAR:
    case ADD_ASG:
    case SUB_ASG:
      return 2;
    default:
      return 1;
    }
  }

  /**
   * Writes the function's code into the encoder, with the shortest forms
   * that the jump distances allow.
   */
  static void linearize(Evaluator ev, Encoder enc) {
    IdentityHashMap<AsmIns, Integer> index = new IdentityHashMap<>();
    IdentityHashMap<AsmIns, Integer> sizes = new IdentityHashMap<>();
    int n = 0;
    for (AsmIns ins = ev.asm_ins_head; ins != null; ins = ins.next) {
      index.put(ins, n++);
      sizes.put(ins, 0);
      ins.offset = 0;
    }
    boolean changed = true;
    while (changed) {
      changed = false;
      int off = 0;
      for (AsmIns ins = ev.asm_ins_head; ins != null; ins = ins.next) {
        if (ins.offset != off) {
          ins.offset = off;
          changed = true;
        }
        // sizes only grow, so that the passes end
        int s = Math.max(sizes.get(ins), size(ins, index));
        if (s != sizes.get(ins)) {
          sizes.put(ins, s);
          changed = true;
        }
        off += s;
      }
    }
    for (AsmIns ins = ev.asm_ins_head; ins != null; ins = ins.next)
      emit(ins, sizes.get(ins), index, enc);
  }

  private static void emit(AsmIns ins, int size, IdentityHashMap<AsmIns, Integer> index, Encoder enc) {
    switch (ins.type) {
    case LABEL:
      return;
    case JUMP:
    case TJUMP:
      boolean forward = index.get(ins.label) > index.get(ins);
      int dist = forward ? ins.label.offset - ins.offset - size : ins.offset - ins.label.offset;
      if (size == 1) {
        enc.put_8((ins.type == JUMP ? (forward ? 0x80 : 0xA0) : 0xC0) | dist);
        return;
      }
      // JUMP_FW 01, JUMP_BW 03, TJUMP_FW 05, TJUMP_BW 07, and their _W forms
      int op = (ins.type == JUMP ? 0x01 : 0x05) + (forward ? 0 : 2) + (size == 3 ? 1 : 0);
      enc.put_8(op);
      if (size == 2)
        enc.put_8(dist);
      else
        enc.put_16(dist);
      return;
    case CALL:
      if (size == 1)
        enc.put_8(0x60 | ins.u1);
      else
        enc.put_88(0x09, ins.u1);
      return;
    case CALL_LIB:
      if (size == 2) {
        enc.put_88(0x68 | ins.u1, ins.u2);
      } else if (size == 3) {
        enc.put_8(0x0A);
        enc.put_88(ins.u1, ins.u2);
      } else {
        enc.put_88(0x0B, ins.u1);
        enc.put_16(ins.u2);
      }
      return;
    case CALL_URL:
      if (size == 4) {
        enc.put_88(0x0C, ins.u1);
        enc.put_88(ins.u2, ins.args);
      } else {
        enc.put_8(0x0D);
        enc.put_16(ins.u1);
        enc.put_16(ins.u2);
        enc.put_8(ins.args);
      }
      return;
    case LOAD_VAR:
      variable(enc, size, 0xE0, 0x0E, ins.u1);
      return;
    case STORE_VAR:
      variable(enc, size, 0x40, 0x0F, ins.u1);
      return;
    case INCR_VAR:
      variable(enc, size, 0x70, 0x10, ins.u1);
      return;
    case LOAD_CONST:
      if (size == 1)
        enc.put_8(0x50 | ins.u1);
      else if (size == 2)
        enc.put_88(0x12, ins.u1);
      else {
        enc.put_8(0x13);
        enc.put_16(ins.u1);
      }
      return;
    case DECR_VAR:
    case ADD_ASG:
    case SUB_ASG:
      enc.put_88(ins.type, ins.u1);
      return;
    default:
      enc.put_8(ins.type);
    }
  }

  private static void variable(Encoder enc, int size, int shortForm, int longForm, int vindex) {
    if (size == 1)
      enc.put_8(shortForm | vindex);
    else
      enc.put_88(longForm, vindex);
  }

  /**
   * Prints the instruction list.
   */
  static void asm_print(Evaluator ev) {
    for (AsmIns ins = ev.asm_ins_head; ins != null; ins = ins.next) {
      switch (ins.type) {
      case LABEL: System.out.println("L" + ins.u1 + ":"); break;
      case JUMP: System.out.println("\tJUMP\tL" + ins.label.u1); break;
      case TJUMP: System.out.println("\tTJUMP\tL" + ins.label.u1); break;
      case CALL: System.out.println("\tCALL\t" + ins.u1); break;
      case CALL_LIB: System.out.println("\tCALL_LIB\t" + ins.u1 + " " + ins.u2); break;
      case CALL_URL: System.out.println("\tCALL_URL\t" + ins.u1 + " " + ins.u2 + " " + ins.args); break;
      case LOAD_VAR: System.out.println("\tLOAD_VAR\t" + ins.u1); break;
      case STORE_VAR: System.out.println("\tSTORE_VAR\t" + ins.u1); break;
      case INCR_VAR: System.out.println("\tINCR_VAR\t" + ins.u1); break;
      case LOAD_CONST: System.out.println("\tLOAD_CONST\t" + ins.u1); break;
      case DECR_VAR: case ADD_ASG: case SUB_ASG:
        System.out.println("\t" + NAMES[ins.type] + "\t" + ins.u1);
        break;
      default: System.out.println("\t" + NAMES[ins.type]);
      }
    }
  }

  /**
   * Prints the function's bytecode, one instruction a line: its offset, its
   * mnemonic and operands.
   */
  static void dasm(Evaluator ev) {
    byte[] code = ev.encoder.code();
    int i = 0;
    while (i < code.length) {
      int at = i;
      int op = code[i++] & 0xff;
      String text;
      if ((op & 0x80) != 0) {
        String[] cls1 = { "JUMP_FW_S", "JUMP_BW_S", "TJUMP_FW_S", "LOAD_VAR_S" };
        text = cls1[(op >> 5) & 3] + " " + (op & 0x1f);
      } else if ((op & 0xe0) == 0x40) {
        text = ((op & 0x10) == 0 ? "STORE_VAR_S " : "LOAD_CONST_S ") + (op & 0x0f);
      } else if ((op & 0xe0) == 0x60) {
        String[] cls3 = { "CALL_S", "CALL_LIB_S", "INCR_VAR_S", "?" };
        text = cls3[(op >> 3) & 3] + " " + (op & 7);
        if ((op & 0xf8) == 0x68)
          text += " " + (code[i++] & 0xff);
      } else if (op < NAMES.length) {
        // operand widths of the class 4 opcodes, the first in the units
        int[] ops = { 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 11, 21, 111, 122, 1, 1, 1, 1, 1, 2 };
        text = NAMES[op];
        int spec = op < ops.length ? ops[op] : (op == ADD_ASG || op == SUB_ASG ? 1 : 0);
        for (; spec > 0; spec /= 10) {
          int width = spec % 10;
          int v = code[i++] & 0xff;
          if (width == 2)
            v = (v << 8) | (code[i++] & 0xff);
          text += " " + v;
        }
      } else {
        text = "? " + op;
      }
      System.out.println(String.format("%04x\t", at) + text);
    }
  }
}
