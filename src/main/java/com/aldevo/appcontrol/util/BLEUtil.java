/*
 * Turns an address and payload into a frame of preamble, address, payload and CRC, whitened twice,
 * for use as BLE advertising data. getRfPayload reverses the address byte order and bit-reverses
 * the preamble and address bytes. It then appends a CRC-16 over address and payload, whitens
 * everything after the preamble with a register seeded from 63, and whitens the whole buffer again
 * with a register seeded from channel 37. The 15 leading zero bytes only advance that second
 * register and are dropped from the output. main prints the result for a fixed sample.
 */
package com.aldevo.appcontrol.util;

public class BLEUtil {

	private static final int CRC_LENGTH = 2;
	private static final int PDU_EXHEADER_LENGTH = 15;
	private static final int PREAMBLE_LENGTH = 3;
	/* according to de-whitening procedure in ble stack */
	private static final int BLE_CHANNEL_INDEX = 37;

	/**
	 * calculatedPayload decides how many bytes are copied out from offset 15 and must not exceed
	 * addressLen + payloadLen + 5; for 5 address and 6 payload bytes that is 16.
	 */
	public static void getRfPayload(byte[] address, int addressLen, byte[] payload, int payloadLen,
			byte[] calculatedPayload) {

		int whitening_reg_ble[] = new int[7];
		int whitening_reg_297[] = new int[7];
		whitening_init(BLE_CHANNEL_INDEX, whitening_reg_ble);
		whitening_init(63, whitening_reg_297);
		int i;
		char ble_payload[] = new char[PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH + addressLen + payloadLen
				+ CRC_LENGTH];

		ble_payload[PDU_EXHEADER_LENGTH] = 0x71;
		ble_payload[PDU_EXHEADER_LENGTH + 1] = 0x0F;
		ble_payload[PDU_EXHEADER_LENGTH + 2] = 0x55;

		for (i = 0; i < addressLen; i++) {
			// Casting a negative byte to char sign-extends, e.g. 0xC0 becomes 0xFFC0; later steps
			// read only the low 8 bits.
			ble_payload[PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH + i] =  (char)address[addressLen -i -1];
		}

		for (i = 0; i < payloadLen; i++) {
			ble_payload[PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH + addressLen + i] =  (char) payload[i];
		}

		for (i = 0; i < addressLen + PREAMBLE_LENGTH; i++) {
			ble_payload[PDU_EXHEADER_LENGTH + i] = invert_8(ble_payload[PDU_EXHEADER_LENGTH + i]);

		}
		int crc = check_crc16(address, addressLen, payload, payloadLen);
		// The CRC is stored low byte first.
		ble_payload[PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH + addressLen + payloadLen + 0] = (char) (crc & 0xFF);
		ble_payload[PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH + addressLen + payloadLen + 1] = (char) (crc >> 8 & 0xFF);
		char temp[] = new char[ble_payload.length - PDU_EXHEADER_LENGTH - PREAMBLE_LENGTH];
		System.arraycopy(ble_payload, PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH, temp, 0, temp.length);

		// This pass covers address, payload and CRC but not the preamble, because temp starts
		// right after the preamble.
		whitening_encode(temp, addressLen + payloadLen + CRC_LENGTH, whitening_reg_297);
		System.arraycopy(temp, 0, ble_payload, PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH, temp.length);

		whitening_encode(ble_payload, PDU_EXHEADER_LENGTH + PREAMBLE_LENGTH + addressLen + payloadLen
				+ CRC_LENGTH, whitening_reg_ble);
		
		for(i=0;i<calculatedPayload.length;i++){
			calculatedPayload[i]=(byte) ble_payload[PDU_EXHEADER_LENGTH + i];
		}
	}

	public static void main(String[] args) {

		byte address[] = new byte[] { (byte) 0xC0, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3, (byte) 0xC4 };
		byte payload[] = new byte[] { 0x10, 0x7E, (byte) 0xE9, 0x7F, 0x68, 0x10 };
		byte rfPayload[] = new byte[address.length + payload.length + 5];
		getRfPayload(address, address.length, payload, payload.length, rfPayload);
		for (int i = 0; i < rfPayload.length; i++) {
			System.out.print(String.format("%02X", rfPayload[i]) + ",");
		}
	}
	
	/**
	 * reg[0] is 1 and reg[1..6] take index bits 5 down to 0, so 37 (100101) gives 1,1,0,0,1,0,1
	 * and 63 gives all ones.
	 */
	private static void whitening_init(int index, int[] reg) {
		int i;
		reg[0] = 1;
		for (i = 1; i < 7; i++) {
			reg[i] = ((index >> (6 - i)) & 1);
		}
	}
	/**
	 * Reverses the order of the low 8 bits, e.g. 0xC0 becomes 0x03; higher bits are dropped.
	 */
	private static char invert_8(char data) {
		char temp = 0;
		int i;
		for (i = 0; i < 8; i++) {
			if ((data & (1 << i)) != 0) {
				temp |= (1 << (7 - i));
			}
		}
		return temp;
	}
	/**
	 * Polynomial 0x1021 with start value 0xFFFF. The address is fed in reversed byte order without
	 * bit reversal, and each payload byte is fed bit-reversed. The compound ^= on a short keeps
	 * only the low 16 bits, so sign extension from the casts cannot reach the result.
	 */
	private static short check_crc16(byte[] addr, int addr_length, byte[] rf_payload, int payload_width) {

		short crc = (short) (0xffff);
		short poly = 0x1021;
		int i, j;

		for (i = 0; i < addr_length; i++) {
			crc ^= (((char)addr[addr_length -1 -i])<< 8);
			for (j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = (short) ((crc << 1) ^ poly);
				} else {
					crc <<= 1;
				}
			}
		}
		for (i = 0; i < payload_width; i++) {
			crc ^= (invert_8((char) rf_payload[i]) << 8);
			for (j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = (short) ((crc << 1) ^ poly);
				} else {
					crc <<= 1;
				}
			}
		}
		crc = invert_16(crc);
		return (short) (0xffff ^ crc);
	}
	private static short invert_16(short data) {
		short i, temp = 0;
		for (i = 0; i < 16; i++) {
			if ((data & (1 << i)) != 0) {
				temp |= (1 << (15 - i));
			}

		}
		return temp;
	}

	/**
	 * Rebuilds each of the first length entries from its low 8 bits, least significant bit first,
	 * XORing every bit with one register output; reg keeps its state across entries and calls.
	 */
	private static void whitening_encode(char[] data, int length, int[] reg) {
		int data_index, bit_index, data_input, data_bit, data_output;
		for (data_index = 0; data_index < length; data_index++) {
			data_input = data[data_index];
			data_output = 0;
			for (bit_index = 0; bit_index < 8; bit_index++) {
				data_bit = (data_input >> bit_index) & 1;
				data_output += ((data_bit ^ whitening_output(reg)) << bit_index);
			}
			data[data_index] = (char) data_output;
		}
	}
	/**
	 * Returns the old reg[6] and feeds it back into reg[0], while reg[4] takes reg[3] XOR reg[6];
	 * one call per data bit.
	 */
	private static int whitening_output(int[] reg) {
		int temp = reg[3] ^ reg[6];
		reg[3] = reg[2];
		reg[2] = reg[1];
		reg[1] = reg[0];
		reg[0] = reg[6];
		reg[6] = reg[5];
		reg[5] = reg[4];
		reg[4] = temp;
		return reg[0];
	}

}
